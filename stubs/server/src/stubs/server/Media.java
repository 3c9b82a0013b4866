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
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The files the stand-in serves: the study-hours PDF, course/avatar pictures and the update package. */
final class Media {
    private Media() {}

    /** The Chinese font the PDF is written in (Debian's fonts-wqy-zenhei, see README). */
    private static final String CJK_FONT = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc,0";

    /** The user's courses and completed-hour totals of one plan year, as a PDF. */
    static byte[] studyHoursPdf(Store store, Account a, Dept dept, String year) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.A4);
        try {
            BaseFont base = BaseFont.createFont(CJK_FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font font = new Font(base, 10);
            PdfWriter.getInstance(doc, out);
            doc.addTitle("Study hours " + year + " " + a.get("userName"));
            doc.open();
            doc.add(new Paragraph(year + "年度继续教育学时证明", new Font(base, 16, Font.BOLD)));
            doc.add(new Paragraph("姓名：" + a.get("realName") + "    用户名：" + a.get("userName"), font));
            doc.add(new Paragraph("证件号码：" + a.get("paperworkNo"), font));
            doc.add(new Paragraph("单位：" + (dept.deptName == null ? "" : dept.deptName), font));
            doc.add(new Paragraph(" ", font));
            PdfPTable table = new PdfPTable(new float[]{1.2f, 4.5f, 1.3f, 1f, 1.3f});
            table.setWidthPercentage(100);
            for (String h : new String[]{"编号", "课程名称", "类别", "学时", "状态"}) table.addCell(new Phrase(h, font));
            for (Study s : a.courses) {
                if (!year.equals(s.planYear)) continue;
                table.addCell(new Phrase(s.courseId, font));
                table.addCell(new Phrase(s.courseName, font));
                table.addCell(new Phrase(typeName(s.hoursType), font));
                table.addCell(new Phrase(TrainingServer.num(s.studyHours), font));
                table.addCell(new Phrase(s.completed ? "已完成" : "未完成", font));
            }
            doc.add(table);
            double major = store.hours(a, year, Store.MAJOR), elective = store.hours(a, year, Store.ELECTIVE),
                    common = store.hours(a, year, Store.PUBLIC);
            doc.add(new Paragraph(" ", font));
            doc.add(new Paragraph("已完成学时：专业课 " + TrainingServer.num(major) + "，选修课 " + TrainingServer.num(elective)
                    + "，公需课 " + TrainingServer.num(common) + "，合计 " + TrainingServer.num(major + elective + common), font));
            doc.close();
        } catch (DocumentException | IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String typeName(String hoursType) {
        switch (hoursType) {
            case Store.MAJOR: return "专业课";
            case Store.ELECTIVE: return "选修课";
            case Store.PUBLIC: return "公需课";
            default: return hoursType;
        }
    }

    /** A small JPEG picture whose colours follow from its path. */
    static byte[] jpeg(String path) {
        // Nothing is read from storage here, unlike the platform, which serves real course and
        // avatar pictures. The picture is made from the path alone: a 120×90 image with a pale
        // disc where dx²+dy² < 600, about 24 pixels around the centre (60,45). The disc sits on a
        // background taken from the path's hash, each channel between 0x40 and 0xBF.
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
