package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

/**
 * A dialog that shows one radio button per result field, grouped by instrument or panel in the
 * sections below. Each button's visible text is only a label, and the string stored with it is the
 * field name. Every dialog instance builds its own set of buttons, because they are instance
 * fields.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {

    // Radio button that also carries the name of the result field it selects
    class RRadioButton extends JRadioButton {
        /**
         * Stored as given, with no check, so a null or empty name is kept and returned as-is.
         */
        String nome;

        /**
         * The label is applied with setText after the no-argument JRadioButton constructor runs,
         * so the button starts with no text and no icon. The field name does not depend on the
         * label.
         */
        public RRadioButton(String text, String nome_campo) {
            setText(text);
            this.nome = nome_campo;
        }

        /**
         * Returns the second constructor argument exactly as passed, with no trimming or case
         * change. The variable name plays no part, so where the variable and the string differ,
         * the string is what callers see.
         */
        public String getNomeCampo() {
            return this.nome;
        }

    }

    //////////////////////////////////////////
    //GASOMETRIA
    //////////////////////////////////////////
    RRadioButton gasometria_pco2 = new RRadioButton("PCO2","gasometria_pco2");
    RRadioButton gasometria_hct = new RRadioButton("Hct","gasometria_hct");
    RRadioButton gasometria_na = new RRadioButton("Na","gasometria_na");
    RRadioButton gasometria_k = new RRadioButton("K","gasometria_k");
    RRadioButton gasometria_ca = new RRadioButton("Ca","gasometria_ca");
    RRadioButton gasometria_cl = new RRadioButton("Cl","gasometria_cl");
    RRadioButton gasometria_thb = new RRadioButton("tHb","gasometria_thb");
    RRadioButton gasometria_so2 = new RRadioButton("SO2","gasometria_so2");
    RRadioButton gasometria_o2hb = new RRadioButton("O2Hb","gasometria_o2hb");
    RRadioButton gasometria_cohb = new RRadioButton("COHb","gasometria_cohb");
    RRadioButton gasometria_methb = new RRadioButton("MetHb","gasometria_methb");
    RRadioButton gasometria_hhb = new RRadioButton("HHB","gasometria_hhb");
    RRadioButton gasometria_bili = new RRadioButton("Bili","gasometria_bili");
    RRadioButton gasometria_glu = new RRadioButton("Glu","gasometria_glu");
    RRadioButton gasometria_lac = new RRadioButton("Lac","gasometria_lac");
    RRadioButton gasometria_urea = new RRadioButton("Urea","gasometria_urea");
    RRadioButton gasometria_baro = new RRadioButton("Baro","gasometria_baro");
    /**
     * This is the only gasometria name that contains a character other than letters, digits and
     * underscore, namely "+". Anything that uses names as identifiers or keys receives it
     * unchanged.
     */
    RRadioButton gasometria_h = new RRadioButton("H+","gasometria_h+");
    RRadioButton gasometria_chco3 = new RRadioButton("cHCO3","gasometria_chco3");
    RRadioButton gasometria_ctco2p = new RRadioButton("CtCO2","gasometria_ctco2p");
    RRadioButton gasometria_be = new RRadioButton("BE","gasometria_be");
    RRadioButton gasometria_beact = new RRadioButton("BE(act)","gasometria_beact");
    RRadioButton gasometria_beecf = new RRadioButton("BEecf","gasometria_brecf");
    RRadioButton gasometria_bb = new RRadioButton("BB","gasometria_bb");
    RRadioButton gasometria_so2c = new RRadioButton("SO2(c)","gasometria_so2c");
    RRadioButton gasometria_p50 = new RRadioButton("P50","gasometria_p50");
    RRadioButton gasometria_fo2hb = new RRadioButton("FO2Hb","gasometria_fo2hb");
    RRadioButton gasometria_cto2 = new RRadioButton("ctO2","gasometria_cto2");
    RRadioButton gasometria_ctco2b = new RRadioButton("ctCO2(B)","gasometria_ctco2b");
    RRadioButton gasometria_phst = new RRadioButton("pHst","gasometria_phst");

    /**
     * All gasometria names share the "gasometria_" prefix, which separates them from the A1c and
     * Variant II names even where the suffixes match, as with "f" and "F".
     */
    RRadioButton gasometria_chco3st = new RRadioButton("cHCO3st","gasometria_chco3st");
    RRadioButton gasometria_pao2 = new RRadioButton("PAO2","gasometria_pao2");
    RRadioButton gasometria_aado2 = new RRadioButton("AaDO2","gasometria_aado2");
    RRadioButton gasometria_aao2 = new RRadioButton("a/AO2","gasometria_aa02");
    RRadioButton gasometria_avdo2 = new RRadioButton("avDO2","gasometria_avdo2");
    RRadioButton gasometria_ri = new RRadioButton("RI","gasometria_ri");
    RRadioButton gasometria_qsqt = new RRadioButton("Qs/Qt","gasometria_qsqt");
    RRadioButton gasometria_oer = new RRadioButton("OER","gasometria_oer");
    RRadioButton gasometria_nica = new RRadioButton("niCa","gasometria_nica");
    RRadioButton gasometria_ag = new RRadioButton("AG","gasometria_ag");
    RRadioButton gasometria_pht = new RRadioButton("pHt","gasometria_pht");
    RRadioButton gasometria_cht = new RRadioButton("cHt","gasometria_cht");
    RRadioButton gasometria_pco2t = new RRadioButton("PCO2t","gasometria_pco2t");
    RRadioButton gasometria_po2t = new RRadioButton("PO2t","gasometria_po2t");
    RRadioButton gasometria_pao2t = new RRadioButton("PAO2t","gasometria_pao2t");
    RRadioButton gasometria_aado2t = new RRadioButton("AaDO2t","gasometria_aado2t");
    RRadioButton gasometria_aao2t = new RRadioButton("a/AO2t","gasometria_aao2t");
    RRadioButton gasometria_rit = new RRadioButton("RIt","gasometria_rit");
    RRadioButton gasometria_hctc = new RRadioButton("Hct(c)","gasometria_hctc");
    RRadioButton gasometria_mchc = new RRadioButton("MCHC","gasometria_mchc");
    RRadioButton gasometria_osm = new RRadioButton("Osm","gasometria_osm");
    RRadioButton gasometria_bo2 = new RRadioButton("BO2","gasometria_bo2");
    RRadioButton gasometria_bun = new RRadioButton("BUN","gasometria_bun");
    RRadioButton gasometria_qt = new RRadioButton("Qt","gasometria_qt");
    RRadioButton gasometria_pfindex = new RRadioButton("PF Index","gasometria_pfindex");
    RRadioButton gasometria_allentest = new RRadioButton("ALLEN test","gasometria_allentest");
    RRadioButton gasometria_pattemp = new RRadioButton("Pat. Temp","gasometria_pattemp");
    RRadioButton gasometria_r = new RRadioButton("R","gasometria_r");
    RRadioButton gasometria_fio2 = new RRadioButton("FIO2","gasometria_fio2");
    RRadioButton gasometria_thbe = new RRadioButton("tHb(e)","gasometria_thbe");
    RRadioButton gasometria_hbfactor = new RRadioButton("Hb Factor","gasometria_hbfactor");
    RRadioButton gasometria_24hurine = new RRadioButton("24h Urine","gasometria_24hurine");
    RRadioButton gasometria_ventmode = new RRadioButton("Vent Mode","gasometria_ventmode");
    RRadioButton gasometria_vt = new RRadioButton("VT","gasometria_vt");
    RRadioButton gasometria_mv = new RRadioButton("MV","gasometria_mv");
    RRadioButton gasometria_pip = new RRadioButton("PIP","gasometria_pip");
    RRadioButton gasometria_ti = new RRadioButton("Ti","gasometria_ti");
    RRadioButton gasometria_te = new RRadioButton("Te","gasometria_te");
    RRadioButton gasometria_srate = new RRadioButton("SRATE","gasometria_srate");
    RRadioButton gasometria_arate = new RRadioButton("ARATE","gasometria_arate");
    RRadioButton gasometria_peep = new RRadioButton("PEEP","gasometria_peep");
    RRadioButton gasometria_map = new RRadioButton("MAP","gasometria_map");
    RRadioButton gasometria_flow = new RRadioButton("Flow","gasometria_flow");
    RRadioButton gasometria_ageaf = new RRadioButton("Age (A/F)","gasometria_ageaf");
    RRadioButton gasometria_datedrawn = new RRadioButton("Date Draw","gasometria_datedraw");
    RRadioButton gasometria_timedrawn = new RRadioButton("Time Draw","gasometria_timedraw");
    RRadioButton gasometria_datechanged = new RRadioButton("Date Changed","gasometria_datechanged");
    RRadioButton gasometria_timechanged = new RRadioButton("Time Changed","gasometria_timechanged");
    RRadioButton gasometria_department = new RRadioButton("Department","gasometria_departament");
    RRadioButton gasometria_acceptedby = new RRadioButton("Accepted By","gasometria_acceptedby");
    RRadioButton gasometria_billingcode = new RRadioButton("Billing Code","gasometria_billingcode");
    RRadioButton gasometria_remark = new RRadioButton("Remark","gasometria_remark");
    RRadioButton gasometria_ica = new RRadioButton("ICA","gasometria_ica");
    RRadioButton gasometria_temperature = new RRadioButton("Temperature","gasometria_temperature");
    RRadioButton gasometria_hbi = new RRadioButton("HBI","gasometria_hbi");
    RRadioButton gasometria_pef = new RRadioButton("PEF","gasometria_pef");
    RRadioButton gasometria_dosage = new RRadioButton("Dosage","gasometria_dosage");
    /**
     * Some labels carry a description after the code. Only the label text grows; the field name
     * stays the short form.
     */
    RRadioButton gasometria_cph = new RRadioButton("cpH pH (corrected)","gasometria_cph");
    RRadioButton gasometria_ch = new RRadioButton("cH+ pH (corrected)","gasometria_ch");
    RRadioButton gasometria_ithb = new RRadioButton("itHB Patient Hemoglobin","gasometria_ithb");
    RRadioButton gasometria_co2 = new RRadioButton("cO2(CT) Oxygen content","gasometria_co2");
    RRadioButton gasometria_ctco2 = new RRadioButton("ctCO2 Total carbon dioxide","gasometria_ctco2");
    RRadioButton gasometria_cbevt = new RRadioButton("cBE(vt) Base excess (vt)","gasometria_cbevt");
    RRadioButton gasometria_cbevv = new RRadioButton("cBE(vv) Base excess (vv)","gasometria_cbevv");
    RRadioButton gasometria_co2sat = new RRadioButton("cO2SAT Oxigen Saturation","gasometria_co2sat");
    RRadioButton gasometria_caado2 = new RRadioButton("cA-aDO2 Alveolar/Arterial ","gasometria_caado2");
    RRadioButton gasometria_caa = new RRadioButton("ca/A Arterial/Alviolar","gasometria_caa");
    RRadioButton gasometria_anion_gap = new RRadioButton("Anion Gap","gasometria_anion_gap");
    RRadioButton gasometria_anion_gap_k = new RRadioButton("Anion Gap K+","gasometria_anion_gap_k");
    /**
     * The second argument of this button and the next three is repeated in the public constants
     * below; changing one side alone leaves the constant naming a field that no button here
     * returns.
     */
    RRadioButton gasometria_hco3 = new RRadioButton("HCO3","gasometria_hco3");
    RRadioButton gasometria_hco3std = new RRadioButton("Hco3Std","gasometria_hco3std");
    RRadioButton gasometria_tco2 = new RRadioButton("tco2","gasometria_tco2");
    RRadioButton gasometria_beb = new RRadioButton("be (b)","gasometria_beb");


    /**
     * These four constants must stay character-for-character equal to the names given to the
     * buttons on lines 129 to 132. Only those four fields have a public constant, so only they can
     * be referred to from outside without repeating the literal.
     */
    public final static String GASOMETRIA_HCO3 = "gasometria_hco3";
    public final static String GASOMETRIA_HCO3STD = "gasometria_hco3std";
    public final static String GASOMETRIA_TCO2 = "gasometria_tco2";
    public final static String GASOMETRIA_BEB = "gasometria_beb";

    //////////////////////////////////////////
    //CENTAUR
    //////////////////////////////////////////

    RRadioButton centaur_indx = new RRadioButton("INDX","centaur_indx");
    /**
     * The Centaur names follow the "centaur_" prefix pattern; the label is the same code in upper
     * case.
     */
    RRadioButton centaur_coff = new RRadioButton("COFF","centaur_coff");
    RRadioButton centaur_rlu = new RRadioButton("RLU","centaur_rlu");


    //////////////////////////////////////////
    //SDS - MS2
    //////////////////////////////////////////

    RRadioButton sds_ms2task = new RRadioButton("MS2 TASK", "ms2task");
    /**
     * SDS names carry no "sds_" prefix, unlike their variables. Each name starts with the target
     * ("ms2", "ngene", "orf1ab", "sgene"), and that prefix alone keeps the four otherwise
     * identical sets of sixteen names distinct.
     */
    RRadioButton sds_ms2reporter = new RRadioButton("MS2 REPORTER", "ms2reporter");
    RRadioButton sds_ms2quencher = new RRadioButton("MS2 QUENCHER", "ms2quencher");
    RRadioButton sds_ms2ct = new RRadioButton("MS2 CT", "ms2ct");
    RRadioButton sds_ms2ctmean = new RRadioButton("MS2 CT MEAN", "ms2ctmean");
    RRadioButton sds_ms2ctsd = new RRadioButton("MS2 CT SD", "ms2ctsd");
    RRadioButton sds_ms2quantity = new RRadioButton("MS2 QUANTITY", "ms2quantity");
    RRadioButton sds_ms2quantitymean = new RRadioButton("MS2 QUANTITY MEAN", "ms2quantitymean");
    RRadioButton sds_ms2quantitysd = new RRadioButton("MS2 QUANTITY SD", "ms2quantitysd");
    /**
     * The stored name reads "cdthreshold" while the label and variable read "CT THRESHOLD". The
     * NGENE, ORF1AB and SGENE buttons use the same spelling, so all four groups keep one pattern;
     * altering one alone breaks that pattern.
     */
    RRadioButton sds_ms2automaticctthreshold = new RRadioButton("MS2 AUTOMATIC CT THRESHOLD", "ms2automaticcdthreshold");
    RRadioButton sds_ms2ctthreshold = new RRadioButton("MS2 CT THRESHOLD", "ms2ctthreshold");
    /**
     * The variable drops "automatic", but the name keeps it, matching the label "MS2 AUTOMATIC
     * BASELINE". The same holds for the baseline button of each later SDS group.
     */
    RRadioButton sds_ms2baseline = new RRadioButton("MS2 AUTOMATIC BASELINE", "ms2automaticbaseline");
    RRadioButton sds_ms2baselinestart = new RRadioButton("MS2 BASELINE START", "ms2baselinestart");
    RRadioButton sds_ms2baselineend = new RRadioButton("MS2 BASELINE END", "ms2baselineend");
    RRadioButton sds_ms2comments = new RRadioButton("MS2 COMMENTS", "ms2comments");
    RRadioButton sds_ms2expfail = new RRadioButton("MS2 EXPFAIL", "ms2expfail");

    //////////////////////////////////////////
    //SDS - NGENE
    //////////////////////////////////////////

    RRadioButton sds_ngenetask = new RRadioButton("NGENE TASK", "ngenetask");
    RRadioButton sds_ngenereporter = new RRadioButton("NGENE REPORTER", "ngenereporter");
    RRadioButton sds_ngenequencher = new RRadioButton("NGENE QUENCHER", "ngenequencher");
    RRadioButton sds_ngenect = new RRadioButton("NGENE CT", "ngenect");
    RRadioButton sds_ngenectmean = new RRadioButton("NGENE CT MEAN", "ngenectmean");
    RRadioButton sds_ngenectsd = new RRadioButton("NGENE CT SD", "ngenectsd");
    RRadioButton sds_ngenequantity = new RRadioButton("NGENE QUANTITY", "ngenequantity");
    RRadioButton sds_ngenequantitymean = new RRadioButton("NGENE QUANTITY MEAN", "ngenequantitymean");
    RRadioButton sds_ngenequantitysd = new RRadioButton("NGENE QUANTITY SD", "ngenequantitysd");
    RRadioButton sds_ngeneautomaticctthreshold = new RRadioButton("NGENE AUTOMATIC CT THRESHOLD", "ngeneautomaticcdthreshold");
    RRadioButton sds_ngenectthreshold = new RRadioButton("NGENE CT THRESHOLD", "ngenectthreshold");
    RRadioButton sds_ngenebaseline = new RRadioButton("NGENE AUTOMATIC BASELINE", "ngeneautomaticbaseline");
    RRadioButton sds_ngenebaselinestart = new RRadioButton("NGENE BASELINE START", "ngenebaselinestart");
    RRadioButton sds_ngenebaselineend = new RRadioButton("NGENE BASELINE END", "ngenebaselineend");
    RRadioButton sds_ngenecomments = new RRadioButton("NGENE COMMENTS", "ngenecomments");
    RRadioButton sds_ngeneexpfail = new RRadioButton("NGENE EXPFAIL", "ngeneexpfail");


    //////////////////////////////////////////
    //SDS - ORF1AB
    //////////////////////////////////////////

    RRadioButton sds_orf1abtask = new RRadioButton("ORF1AB TASK", "orf1abtask");
    RRadioButton sds_orf1abreporter = new RRadioButton("ORF1AB REPORTER", "orf1abreporter");
    RRadioButton sds_orf1abquencher = new RRadioButton("ORF1AB QUENCHER", "orf1abquencher");
    RRadioButton sds_orf1abct = new RRadioButton("ORF1AB CT", "orf1abct");
    RRadioButton sds_orf1abctmean = new RRadioButton("ORF1AB CT MEAN", "orf1abctmean");
    RRadioButton sds_orf1abctsd = new RRadioButton("ORF1AB CT SD", "orf1abctsd");
    RRadioButton sds_orf1abquantity = new RRadioButton("ORF1AB QUANTITY", "orf1abquantity");
    RRadioButton sds_orf1abquantitymean = new RRadioButton("ORF1AB QUANTITY MEAN", "orf1abquantitymean");
    RRadioButton sds_orf1abquantitysd = new RRadioButton("ORF1AB QUANTITY SD", "orf1abquantitysd");
    RRadioButton sds_orf1abautomaticctthreshold = new RRadioButton("ORF1AB AUTOMATIC CT THRESHOLD", "orf1abautomaticcdthreshold");
    RRadioButton sds_orf1abctthreshold = new RRadioButton("ORF1AB CT THRESHOLD", "orf1abctthreshold");
    RRadioButton sds_orf1abbaseline = new RRadioButton("ORF1AB AUTOMATIC BASELINE", "orf1abautomaticbaseline");
    RRadioButton sds_orf1abbaselinestart = new RRadioButton("ORF1AB BASELINE START", "orf1abbaselinestart");
    RRadioButton sds_orf1abbaselineend = new RRadioButton("ORF1AB BASELINE END", "orf1abbaselineend");
    RRadioButton sds_orf1abcomments = new RRadioButton("ORF1AB COMMENTS", "orf1abcomments");
    RRadioButton sds_orf1abexpfail = new RRadioButton("ORF1AB EXPFAIL", "orf1abexpfail");

    //////////////////////////////////////////
    //SDS - SGENE
    //////////////////////////////////////////

    RRadioButton sds_sgenetask = new RRadioButton("SGENE TASK", "sgenetask");
    RRadioButton sds_sgenereporter = new RRadioButton("SGENE REPORTER", "sgenereporter");
    RRadioButton sds_sgenequencher = new RRadioButton("SGENE QUENCHER", "sgenequencher");
    RRadioButton sds_sgenect = new RRadioButton("SGENE CT", "sgenect");
    RRadioButton sds_sgenectmean = new RRadioButton("SGENE CT MEAN", "sgenectmean");
    RRadioButton sds_sgenectsd = new RRadioButton("SGENE CT SD", "sgenectsd");
    RRadioButton sds_sgenequantity = new RRadioButton("SGENE QUANTITY", "sgenequantity");
    RRadioButton sds_sgenequantitymean = new RRadioButton("SGENE QUANTITY MEAN", "sgenequantitymean");
    RRadioButton sds_sgenequantitysd = new RRadioButton("SGENE QUANTITY SD", "sgenequantitysd");
    RRadioButton sds_sgeneautomaticctthreshold = new RRadioButton("SGENE AUTOMATIC CT THRESHOLD", "sgeneautomaticcdthreshold");
    RRadioButton sds_sgenectthreshold = new RRadioButton("SGENE CT THRESHOLD", "sgenectthreshold");
    RRadioButton sds_sgenebaseline = new RRadioButton("SGENE AUTOMATIC BASELINE", "sgeneautomaticbaseline");
    RRadioButton sds_sgenebaselinestart = new RRadioButton("SGENE BASELINE START", "sgenebaselinestart");
    RRadioButton sds_sgenebaselineend = new RRadioButton("SGENE BASELINE END", "sgenebaselineend");
    RRadioButton sds_sgenecomments = new RRadioButton("SGENE COMMENTS", "sgenecomments");
    RRadioButton sds_sgeneexpfail = new RRadioButton("SGENE EXPFAIL", "sgeneexpfail");


    //////////////////////////////////////////
    //A1c
    ///////////////////////////////////////////


    RRadioButton a1c_a1a = new RRadioButton("A1a", "a1c_a1a");
    /**
     * A1c names use the "a1c_" prefix. The variable a1c_la1c_plus shows the label "LA1C" and
     * stores "a1c_la1c_plus", so the label alone does not reveal the stored name.
     */
    RRadioButton a1c_a1b = new RRadioButton("A1b", "a1c_a1b");
    RRadioButton a1c_f = new RRadioButton("F", "a1c_f");
    RRadioButton a1c_la1c_plus = new RRadioButton("LA1C", "a1c_la1c_plus");
    RRadioButton a1c_sa1c = new RRadioButton("SA1C", "a1c_sa1c");
    RRadioButton a1c_ao = new RRadioButton("AO", "a1c_ao");
    RRadioButton a1c_hbs = new RRadioButton("Hbs", "a1c_hbs");
    RRadioButton a1c_total_a1 = new RRadioButton("Total A1", "a1c_total_a1");


    // Variant II
    RRadioButton variant2_area_A0 = new RRadioButton("A0", "variant2_area_A0");
    /**
     * Labels repeat across groups. "A1a", "A1b" and "F" also appear in the A1c group above, so a
     * chosen field can be identified only by its name, never by its label.
     */
    RRadioButton variant2_area_A1a = new RRadioButton("A1a", "variant2_area_A1a");
    RRadioButton variant2_area_A1b = new RRadioButton("A1b", "variant2_area_A1b");
    RRadioButton variant2_area_A1c = new RRadioButton("A1c (Hemoglobina)", "variant2_area_A1c");
    RRadioButton variant2_area_A1cIFCC = new RRadioButton("A1c IFCC", "variant2_area_A1cIFCC");
    RRadioButton variant2_area_A1cJDS = new RRadioButton("A1c JDS", "variant2_area_A1cJDS");
    RRadioButton variant2_area_A1cMono_S = new RRadioButton("A1c Mono-S", "variant2_area_A1cMono_S");
    RRadioButton variant2_area_A2 = new RRadioButton("A2", "variant2_area_A2");
    /**
     * "variant2_area_Ao" (letter o) and "variant2_area_A0" (digit zero) are separate names. They
     * are told apart only by that one character, and the labels "Ao" and "A0" differ the same way.
     */
    RRadioButton variant2_area_Ao = new RRadioButton("Ao", "variant2_area_Ao");
    RRadioButton variant2_area_C = new RRadioButton("C", "variant2_area_C");
    RRadioButton variant2_area_D = new RRadioButton("D", "variant2_area_D");
    RRadioButton variant2_area_E_D = new RRadioButton("E, D", "variant2_area_E_D");
    RRadioButton variant2_area_F = new RRadioButton("F", "variant2_area_F");
    RRadioButton variant2_area_S = new RRadioButton("S", "variant2_area_S");

    /**
     * These three names, and the P1 to P4, UnknownN and window names below, share the
     * "variant2_area_" prefix. That keeps them apart from the A1c group despite the overlapping
     * labels.
     */
    RRadioButton variant2_area_CHb = new RRadioButton("CHb", "variant2_area_CHb");
    RRadioButton variant2_area_LA1c = new RRadioButton("LA1c", "variant2_area_LA1c");
    RRadioButton variant2_area_LA1c_CHb = new RRadioButton("LA1c/CHb", "variant2_area_LA1c_CHb");

    RRadioButton variant2_area_P1 = new RRadioButton("P1", "variant2_area_P1");
    RRadioButton variant2_area_P2 = new RRadioButton("P2", "variant2_area_P2");
    RRadioButton variant2_area_P3 = new RRadioButton("P3", "variant2_area_P3");
    RRadioButton variant2_area_P4 = new RRadioButton("P4", "variant2_area_P4");
    RRadioButton variant2_area_UnknownN = new RRadioButton("UnknownN", "variant2_area_UnknownN");

    RRadioButton variant2_area_C_Window = new RRadioButton("C-Window", "variant2_area_C_Window");
    RRadioButton variant2_area_D_Window = new RRadioButton("D-Window", "variant2_area_D_Window");
    RRadioButton variant2_area_E_Window = new RRadioButton("E-Window", "variant2_area_E_Window");

}
