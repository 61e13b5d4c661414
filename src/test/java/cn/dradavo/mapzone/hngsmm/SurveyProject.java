/*
 * Builds the survey project on disk for the screen tests: a map project made from the bundled
 * survey_template.json, with a survey folder whose 表单 folder holds one jxl workbook per form. Each
 * workbook row pairs a label with a #TABLE-FIELD cell that names where the value is stored.
 */
package cn.dradavo.mapzone.hngsmm;

import android.app.Activity;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/**
 * Test helper: a survey project ("survey"), made from a map template with the survey layers, and
 * the forms of the survey screens in its 表单 folder (one label and one #table-field cell a row).
 */
public final class SurveyProject {

    private SurveyProject() {
    }

    public static File create(Activity context) throws Exception {
        String json;
        try (InputStream in = SurveyProject.class.getResourceAsStream("/gsmm/survey_template.json")) {
            // The \A delimiter makes Scanner return the whole resource as one token.
            json = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        DTTemplate template = new DTTemplate();
        template.loadFrom(new JSONObject(json));
        // The project folder is the survey subfolder of the directory MapProjects.create returns,
        // and the forms go inside it.
        File project = new File(MapProjects.create(context, template), "survey");
        File forms = new File(project, "表单");
        forms.mkdirs();
        form(forms, "HNGS_GSMM_PT_XZ", "HNGS_GSMM_PT", "古树编号", "GSBH", "中文名", "ZWM", "科", "KE", "属", "SHU",
                "估测树龄", "GCSN", "经度", "JD", "纬度", "WD");
        form(forms, "HNGS_GSMM_PT_WH", "HNGS_GSMM_PT", "古树编号", "GSBH", "中文名", "ZWM", "估测树龄", "GCSN");
        form(forms, "HNGS_GSQ_PT_XZ", "HNGS_GSQ_PT", "古树群编号", "GSQBH", "主要树种", "ZYSZ", "古树株数", "GSZS",
                "经度", "JD", "纬度", "WD");
        form(forms, "HNGS_GSQ_PT_WH", "HNGS_GSQ_PT", "古树群编号", "GSQBH", "主要树种", "ZYSZ");
        form(forms, "HNGS_ZJHZ_SQ", "HNGS_ZJHZ", "古树编号", "GSBH", "申请说明", "SQSM");
        form(forms, "HNGS_SZJD_SQ", "HNGS_SZJD", "古树编号", "GSBH", "申请说明", "SQSM");
        form(forms, "HNGS_SC", "HNGS_SC", "古树编号", "GSBH", "申请说明", "SQSM");
        return project;
    }

    /**
     * labelsAndFields alternates label and field, so pair i/2 fills row i/2: form(...,
     * "HNGS_GSMM_PT", "古树编号", "GSBH") writes 古树编号 in A1 and #HNGS_GSMM_PT-GSBH in B1. An odd count
     * ends in an ArrayIndexOutOfBoundsException.
     */
    private static void form(File dir, String name, String table, String... labelsAndFields) throws Exception {
        WritableWorkbook book = Workbook.createWorkbook(new File(dir, name + ".xls"));
        WritableSheet sheet = book.createSheet(name, 0);
        for (int i = 0; i < labelsAndFields.length; i += 2) {
            sheet.addCell(new Label(0, i / 2, labelsAndFields[i]));
            sheet.addCell(new Label(1, i / 2, "#" + table + "-" + labelsAndFields[i + 1]));
        }
        // write puts the cells into the file before close ends the workbook.
        book.write();
        book.close();
    }
}
