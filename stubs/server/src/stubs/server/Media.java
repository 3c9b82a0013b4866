package stubs.server;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import stubs.server.Store.Account;
import stubs.server.Store.Dept;
import stubs.server.Store.Study;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The files the stand-in serves: the study-hours PDF, course/avatar pictures and the update package. */
final class Media {
    private Media() {}

    /** Fonts with Chinese glyphs tried for the PDF (first found wins; -Dstubs.server.cjkFont=path[,index] overrides). */
    private static final String[] CJK_FONTS = {
            "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc,0", "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc,0",
            "/usr/share/fonts/truetype/arphic/uming.ttc,0", "/usr/share/fonts/truetype/arphic/ukai.ttc,0",
            "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf",
            "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc,2", "/usr/share/fonts/opentype/noto/NotoSerifCJK-Regular.ttc,2"};
    private static BaseFont cjk;
    private static boolean cjkLooked;

    /** A font that renders Chinese, or null when none is installed (the PDF then uses ASCII labels). */
    static synchronized BaseFont cjkFont() {
        if (cjkLooked) return cjk;
        cjkLooked = true;
        List<String> specs = new ArrayList<>();
        if (System.getProperty("stubs.server.cjkFont") != null) specs.add(System.getProperty("stubs.server.cjkFont"));
        specs.addAll(List.of(CJK_FONTS));
        for (String spec : specs) {
            String file = spec.replaceFirst(",\\d+$", "");
            if (!new File(file).isFile()) continue;
            try {
                BaseFont font = BaseFont.createFont(spec, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                if (font.charExists('学')) return cjk = font;
            } catch (IOException | RuntimeException e) {
                // try the next one
            }
        }
        return null;
    }

    /** The user's courses and completed-hour totals of one plan year, as a PDF. */
    static byte[] studyHoursPdf(Store store, Account a, Dept dept, String year) {
        BaseFont base = cjkFont();
        boolean zh = base != null;
        Font font = zh ? new Font(base, 10) : new Font(Font.HELVETICA, 10);
        Font title = zh ? new Font(base, 16, Font.BOLD) : new Font(Font.HELVETICA, 16, Font.BOLD);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.A4);
        try {
            PdfWriter.getInstance(doc, out);
            doc.addTitle("Study hours " + year + " " + a.get("userName"));
            doc.open();
            doc.add(new Paragraph(zh ? year + "年度继续教育学时证明" : "Continuing-education study hours, " + year, title));
            doc.add(new Paragraph(zh ? "姓名：" + a.get("realName") + "    用户名：" + a.get("userName")
                    : "User: " + a.get("userName") + "  (id " + a.id + ")", font));
            doc.add(new Paragraph((zh ? "证件号码：" : "Paperwork no.: ") + a.get("paperworkNo"), font));
            if (zh) doc.add(new Paragraph("单位：" + (dept.deptName == null ? "" : dept.deptName), font));
            doc.add(new Paragraph(" ", font));
            PdfPTable table = new PdfPTable(new float[]{1.2f, 4.5f, 1.3f, 1f, 1.3f});
            table.setWidthPercentage(100);
            String[] head = zh ? new String[]{"编号", "课程名称", "类别", "学时", "状态"}
                    : new String[]{"Id", "Course", "Type", "Hours", "Status"};
            for (String h : head) table.addCell(new Phrase(h, font));
            for (Study s : a.courses) {
                if (!year.equals(s.planYear)) continue;
                table.addCell(new Phrase(s.courseId, font));
                table.addCell(new Phrase(zh ? s.courseName : ascii(s.courseName), font));
                table.addCell(new Phrase(typeName(s.hoursType, zh), font));
                table.addCell(new Phrase(TrainingServer.num(s.studyHours), font));
                table.addCell(new Phrase(s.completed ? (zh ? "已完成" : "completed") : (zh ? "未完成" : "in progress"), font));
            }
            doc.add(table);
            double major = store.hours(a, year, Store.MAJOR), elective = store.hours(a, year, Store.ELECTIVE),
                    common = store.hours(a, year, Store.PUBLIC);
            doc.add(new Paragraph(" ", font));
            doc.add(new Paragraph(zh
                    ? "已完成学时：专业课 " + TrainingServer.num(major) + "，选修课 " + TrainingServer.num(elective)
                      + "，公需课 " + TrainingServer.num(common) + "，合计 " + TrainingServer.num(major + elective + common)
                    : "Completed hours: major " + TrainingServer.num(major) + ", elective " + TrainingServer.num(elective)
                      + ", public " + TrainingServer.num(common) + ", total " + TrainingServer.num(major + elective + common), font));
            doc.close();
        } catch (DocumentException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String typeName(String hoursType, boolean zh) {
        switch (hoursType) {
            case Store.MAJOR: return zh ? "专业课" : "major";
            case Store.ELECTIVE: return zh ? "选修课" : "elective";
            case Store.PUBLIC: return zh ? "公需课" : "public";
            default: return hoursType;
        }
    }

    private static String ascii(String s) {
        String t = s == null ? "" : s.replaceAll("[^\\x20-\\x7e]", "").trim();
        return t.isEmpty() ? "-" : t;
    }

    /** A small JPEG picture whose colours follow from its path. */
    static byte[] jpeg(String path) {
        int h = path.hashCode();
        int bg = 0x404040 + (h & 0x7f7f7f), fg = 0xf0f0f0;
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                int dx = x - 60, dy = y - 45;
                img.setRGB(x, y, dx * dx + dy * dy < 600 ? fg : bg);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The update download: a small zip that says what it is (not a signed APK of the app). */
    static byte[] updatePackage(Store.Version version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Update package " + version.versionName + " served by the training-platform stand-in.\n"
                    + "It is not a signed APK of the app.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
