package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.util.componentes.BotaoNavegavel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The dialog is its own ActionListener, so a single actionPerformed receives events from every
 * component it is registered on. The event source has to be checked to tell those components
 * apart.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {

    /**
     * Inner, non-static class, so each instance holds a reference to the enclosing dialog and can
     * only be created from instance context, such as these field initializers. The visible text
     * and the field name are kept separate: many buttons share the same text, and only the name
     * tells them apart.
     */
    class RRadioButton extends JRadioButton {
        String nome;

        public RRadioButton(String text, String nome_campo) {
            setText(text);
            nome = nome_campo;
        }

        /**
         * Returns the name given to the constructor, never the label. Code that needs to know
         * which field a button stands for must call this, not getText().
         */
        public String getNomeCampo() {
            return nome;
        }
    }
    private static final String ABA_MICRO_SCAN_AUTO_SCAN = "MicroScan/AutoScan";
    private static final String ORDEM = "Ordem:";
    /**
     * These fields have package access, not private, so other classes in
     * evtevex.laboratorio.interfaceamento.exames can read and replace them. All of them are created
     * as field initializers, which run before the constructor body.
     */
    JTabbedPane tabbedPane = new JTabbedPane();
    JTabbedPane tabbedMicroScan = new JTabbedPane();
    JTabbedPane tabbedHistograma = new JTabbedPane();
    JTabbedPane tabbedtabbedVariant2 = new JTabbedPane();
    JPanel topPanel = new JPanel(new GridBagLayout());
    JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JPanel simplesPanel = new JPanel(new GridBagLayout());
    JPanel hemoPanel = new JPanel(new GridBagLayout());
    JScrollPane scrollHemo = new JScrollPane();
    JPanel urinaPanel = new JPanel(new GridBagLayout());
    JPanel uroculturaPanel = new JPanel(new GridBagLayout());
    JPanel obsPanel = new JPanel(new GridBagLayout());
    JPanel hemoglobPanel = new JPanel(new GridBagLayout());
    JPanel eletroforesePanel = new JPanel(new GridBagLayout());
    JPanel hitogramaPadrao = new JPanel(new GridBagLayout());
    JPanel hitogramaCellDyn = new JPanel(new GridBagLayout());
    JPanel hitogramaPentra = new JPanel(new GridBagLayout());
    JPanel histogramaBc = new JPanel(new GridBagLayout());
    JPanel histogramaSysmex = new JPanel(new GridBagLayout());
    JPanel histogramaUritBh70P = new JPanel(new GridBagLayout());
    JPanel histogramaBf6900 = new JPanel(new GridBagLayout());
    JPanel histogramalh750 = new JPanel(new GridBagLayout());
    JPanel histogramaSysmexUF1000i = new JPanel(new GridBagLayout());
    JPanel histogramaSysmexUN3000 = new JPanel(new GridBagLayout());
    JPanel equipPanel = new JPanel(new GridBagLayout());
    JPanel gasometriaPanel = new JPanel(new GridBagLayout());
    JPanel a1cPanel = new JPanel(new GridBagLayout());
    JPanel manualPanel = new JPanel(new GridBagLayout());
    JPanel aclPanel = new JPanel(new GridBagLayout());
    JPanel coagulacaoPanel = new JPanel(new GridBagLayout());
    JPanel variant2Area = new JPanel(new GridBagLayout());
    JPanel variant2Time = new JPanel(new GridBagLayout());
    JPanel variant2Percentual = new JPanel(new GridBagLayout());
    /**
     * This panel and euroLineScan use BorderLayout instead of GridBagLayout, so they hold at most
     * one component per region rather than a grid of cells.
     */
    JPanel genarrayt = new JPanel(new BorderLayout());
    JPanel euroLineScan = new JPanel(new BorderLayout());
    JPanel eletrolitosIons = new JPanel(new GridBagLayout());
    JPanel planilhaResultado = new JPanel(new GridBagLayout());
    JPanel microScanValor = new JPanel(new GridBagLayout());
    JPanel microScanInterpreacao = new JPanel(new GridBagLayout());
    JPanel microScanMedicamento = new JPanel(new GridBagLayout());
    JPanel microScanResultado = new JPanel(new GridBagLayout());
    JPanel microScanSystemic = new JPanel(new GridBagLayout());
    JPanel microScanUrine = new JPanel(new GridBagLayout());
    JPanel sysmex550XN = new JPanel(new GridBagLayout());
    JPanel vidacount510 = new JPanel(new GridBagLayout());
    JPanel urit5160 = new JPanel(new GridBagLayout());
    JPanel maxcell500dvet = new JPanel(new GridBagLayout());
    JPanel panelPetrifilm = new JPanel(new GridBagLayout());
    JPanel panelIcap600 = new JPanel(new GridBagLayout());
    JButton botaoRemover = new BotaoNavegavel("Remover", 'R');
    JButton botaoOk = new BotaoNavegavel("OK", 'O');
    JButton botaoCancelar = new BotaoNavegavel("Cancelar", 'C');
    JPanel panelVitek2 = new JPanel(new GridBagLayout());
    JPanel sds7500Panel = new JPanel(new GridBagLayout());

    JComboBox box = new JComboBox();
    /**
     * A ButtonGroup allows at most one of its members to be selected. Choosing any RRadioButton
     * added to it deselects the previous one, even if the two sit on different tabs.
     */
    ButtonGroup grupo = new ButtonGroup();
    /**
     * The names here are lower-case words joined by underscores, like the hemogram names, while
     * the urine names below are upper-case codes. Keep each group in its own style when adding
     * entries.
     */
    RRadioButton res_quanti = new RRadioButton("Resultado Quantitativo", "resultado_quantitativo");
    RRadioButton res_quali = new RRadioButton("Resultado Qualitativo", "resultado_qualitativo");
    RRadioButton rep_quanti = new RRadioButton("Repetição Quantitativo", "repeticao_quantitativo");
    RRadioButton rep_quali = new RRadioButton("Repetição Qualitativo", "repeticao_qualitativo");
    RRadioButton flag_alerta = new RRadioButton("Flag Alerta", "flag_alerta");
    RRadioButton data_resultado = new RRadioButton("Data Resultado", "data_resultado");

    RRadioButton hemo_leuco = new RRadioButton("Leucócitos", "leucocitos");

    JLabel hemo_blast_lab = new JLabel("Blastos");
    JLabel hemo_basto_lab = new JLabel("Bastonados");
    JLabel hemo_segme_lab = new JLabel("Segmentados");
    JLabel hemo_mmiel_lab = new JLabel("Meta-Mielócitos");
    JLabel hemo_mielo_lab = new JLabel("Mielócitos");
    JLabel hemo_pmiel_lab = new JLabel("Pró-Mielócitos");

    JLabel hemo_linft_lab = new JLabel("Linf. Típicos");
    JLabel hemo_linfa_lab = new JLabel("Linf. Atípicos");
    JLabel hemo_monoc_lab = new JLabel("Monócitos");
    JLabel hemo_eosin_lab = new JLabel("Eosinófilos");
    JLabel hemo_basof_lab = new JLabel("Basófilos");
    JLabel hemo_neut_lab = new JLabel("Neutrófilos (Segmentados)");   // Neutrofilo
    JLabel hemo_celNaoCorada_lab = new JLabel("Célula Não Corada");
    JLabel hemo_gra_lab = new JLabel("Granulócitos");
    JLabel hemo_celmed_lab = new JLabel("Células Médias");
    JLabel hemo_conmid_lab = new JLabel("Concentração Média");
    JLabel hemo_ig_lab = new JLabel("IG");
    JLabel hemo_mxd_lab = new JLabel("MXD");
    JLabel hemo_reticulocitos_lab = new JLabel("RETIC - Reticulócitos");
    JLabel hemo_lic_lab = new JLabel("LIC - Grande células imaturas");
    JLabel hemo_pmn_lab = new JLabel("PMN");
    JLabel hemo_neu_bf_lab = new JLabel("NEU-BF");
    JLabel hemo_mn_lab = new JLabel("MN");
    JLabel hemo_aly_lab = new JLabel("ALY");
    JLabel hemo_nrbc_lab = new JLabel("NRBC");
    JLabel hemo_eos_bf_lab = new JLabel("EOS-BF");
    JLabel hemo_inr_lab = new JLabel("INR"); // Relação Internacional Normatizada

    // Celulas contadas
    RRadioButton hemo_blast_con = new RRadioButton("#", "blastos_contagem");
    RRadioButton hemo_basto_con = new RRadioButton("#", "bastonados_contagem");
    RRadioButton hemo_segme_con = new RRadioButton("#", "segmentados_contagem");
    RRadioButton hemo_mmiel_con = new RRadioButton("#", "metamielocitos_contagem");
    RRadioButton hemo_mielo_con = new RRadioButton("#", "mielocitos_contagem");
    RRadioButton hemo_pmiel_con = new RRadioButton("#", "promielocitos_contagem");
    RRadioButton hemo_linft_con = new RRadioButton("#", "linfocitos_tipicos_contagem");
    RRadioButton hemo_linfa_con = new RRadioButton("#", "linfocitos_atipicos_contagem");
    RRadioButton hemo_monoc_con = new RRadioButton("#", "monocitos_contagem");
    RRadioButton hemo_eosin_con = new RRadioButton("#", "eosinofilos_contagem");
    RRadioButton hemo_basof_con = new RRadioButton("#", "basofilos_contagem");
    RRadioButton hemo_neut_con = new RRadioButton("#", "neutrofilo_contagem");
    RRadioButton hemo_naocorada_con = new RRadioButton("#", "naocorada_contagem");
    RRadioButton hemo_gra_con = new RRadioButton("#", "granulocitos_contagem");
    RRadioButton hemo_celmed_con = new RRadioButton("#", "celulas_media_contagem");
    RRadioButton hemo_mid_con = new RRadioButton("#", "ma");
    RRadioButton hemo_ig_con = new RRadioButton("#", "ig_contagem");
    RRadioButton hemo_mxd_con = new RRadioButton("#", "mxd_contagem");
    RRadioButton hemo_reticulocitos_con = new RRadioButton("#", "reticulocitos_contagem");
    RRadioButton hemo_lic_con = new RRadioButton("#", "lic_contagem");
    RRadioButton hemo_pmn_con = new RRadioButton("#", "pmn_contagem");
    RRadioButton hemo_neu_bf_con = new RRadioButton("#", "neu_bf_contagem");
    RRadioButton hemo_mn_con = new RRadioButton("#", "mn_contagem");
    RRadioButton hemo_aly_con = new RRadioButton("#", "aly_contagem");
    RRadioButton hemo_nrbc_con = new RRadioButton("#", "nrbc_contagem");
    RRadioButton hemo_eos_bf_con = new RRadioButton("#", "eos_bf_contagem");
    RRadioButton hemo_inr_con = new RRadioButton("#", "inr_contagem");

    // Celulas percentual
    RRadioButton hemo_blast_per = new RRadioButton("%", "blastos_percentual");
    RRadioButton hemo_basto_per = new RRadioButton("%", "bastonados_percentual");
    RRadioButton hemo_segme_per = new RRadioButton("%", "segmentados_percentual");
    RRadioButton hemo_mmiel_per = new RRadioButton("%", "metamielocitos_percentual");
    RRadioButton hemo_mielo_per = new RRadioButton("%", "mielocitos_percentual");
    RRadioButton hemo_pmiel_per = new RRadioButton("%", "promielocitos_percentual");
    RRadioButton hemo_linft_per = new RRadioButton("%", "linfocitos_tipicos_percentual");
    RRadioButton hemo_linfa_per = new RRadioButton("%", "linfocitos_atipicos_percentual");
    RRadioButton hemo_monoc_per = new RRadioButton("%", "monocitos_percentual");
    RRadioButton hemo_eosin_per = new RRadioButton("%", "eosinofilos_percentual");
    RRadioButton hemo_basof_per = new RRadioButton("%", "basofilos_percentual");
    RRadioButton hemo_neut_per = new RRadioButton("%", "neutrofilo_percentual");
    RRadioButton hemo_naocorada_per = new RRadioButton("%", "naocorada_percentual");
    RRadioButton hemo_gra_per = new RRadioButton("%", "granulocitos_percentual");
    RRadioButton hemo_celmed_per = new RRadioButton("%", "celulas_media_percentual");
    RRadioButton hemo_mid_per = new RRadioButton("%", "mr");
    RRadioButton hemo_ig_per = new RRadioButton("%", "ig_percentual");
    RRadioButton hemo_mxd_per = new RRadioButton("%", "mxd_percentual");
    RRadioButton hemo_reticulocitos_per = new RRadioButton("%", "reticulocitos_percentual");
    RRadioButton hemo_lic_per = new RRadioButton("%", "lic_percentual");
    RRadioButton hemo_pmn_per = new RRadioButton("%", "pmn_percentual");
    RRadioButton hemo_neu_bf_per = new RRadioButton("%", "neu_bf_percentual");
    RRadioButton hemo_mn_per = new RRadioButton("%", "mn_percentual");
    RRadioButton hemo_aly_per = new RRadioButton("%", "aly_percentual");
    RRadioButton hemo_nrbc_per = new RRadioButton("%", "nrbc_percentual");
    RRadioButton hemo_eos_bf_per = new RRadioButton("%", "eos_bf_percentual");
    RRadioButton hemo_inr_per = new RRadioButton("%", "inr_percentual");

    RRadioButton hemo_hemacias = new RRadioButton("RBC - Hemácias (Eritrócitos)", "hemacias");
    RRadioButton hemo_hemoglob = new RRadioButton("HGB - Hemoglobina", "hgb");
    RRadioButton hemo_hematocr = new RRadioButton("HCT - Hematócrito", "hct");
    RRadioButton hemo_vcm = new RRadioButton("V.C.M.", "vcm");
    RRadioButton hemo_hcm = new RRadioButton("H.C.M.", "hcm");
    RRadioButton hemo_chcm = new RRadioButton("C.H.C.M.", "chcm");
    RRadioButton hemo_mchc = new RRadioButton("M.C.H.C.", "mchc");
    RRadioButton hemo_rdw = new RRadioButton("R.D.W.", "rdw");
    RRadioButton hemo_rdwa = new RRadioButton("R.D.W.A", "rdwa");
    RRadioButton hemo_hdw = new RRadioButton("H.D.W.", "hdw");
    RRadioButton hemo_rdw_sd = new RRadioButton("R.D.W. SD", "rdw_sd");
    RRadioButton hemo_rdw_cv = new RRadioButton("R.D.W. CV", "rdw_cv");
    RRadioButton hemo_plaquetas = new RRadioButton("PLT - Plaquetas", "plaquetas");
    RRadioButton hemo_plaquetas_relacao = new RRadioButton("LP_CR - Relação da concentração de plaquetas", "lpcr");
    RRadioButton hemo_vpm = new RRadioButton("V.P.M.", "vpm");
    RRadioButton hemo_pct = new RRadioButton("P.C.T.", "pct");
    RRadioButton hemo_tht = new RRadioButton("T.H.T.", "tht");
    RRadioButton hemo_pdw = new RRadioButton("P.D.W.", "pdw");
    RRadioButton hemo_flags = new RRadioButton("Flags", "flag");
    RRadioButton hemo_gain_las_diff = new RRadioButton("Angulo baixo WBC(Diff) valor ganho calib.", "gain_las_diff");
    RRadioButton hemo_gain_mas_diff = new RRadioButton("Angulo alto WBC(Diff) valor ganho calib.", "gain_mas_diff");
    RRadioButton hemo_gain_las_baso = new RRadioButton("Angulo baixo WBC(Baso) valor ganho calib.", "gain_las_baso");
    RRadioButton hemo_gain_mas_baso = new RRadioButton("Angulo alto WBC(Baso) valor ganho calib.", "gain_mas_baso");
    RRadioButton hemo_basofilia = new RRadioButton("BAS - Basofília", "basophilia");
    RRadioButton hemo_gran_x = new RRadioButton("Parâmetro de Q.C. GRAN-X", "gran_x");
    RRadioButton hemo_gran_y = new RRadioButton("Parâmetro de Q.C. GRAN-Y", "gran_y");
    RRadioButton hemo_grany_w = new RRadioButton("Parâmetro de Q.C. GRAN-Y(W)", "gran_y_w");
    RRadioButton hemo_wbc_ba_x = new RRadioButton("Parâmetro de Q.C. WBC/BA-X", "wbc_ba_x");
    RRadioButton hemo_wbc_ba_y = new RRadioButton("Parâmetro de Q.C. WBC/BA-Y", "wbc_ba_y");
    RRadioButton hemo_eritob_per = new RRadioButton("% Eritroblastos", "eritroblastos_percentual");
    RRadioButton hemo_plaquetas_lcc = new RRadioButton("P_LCC - Plaquetas - Contagem de células", "plaquetas_lcc");
    RRadioButton hemo_plaquetas_lcr = new RRadioButton("PL_CR - Plaquetas - Rácio celular", "plaquetas_lcr");

    RRadioButton hemo_wbc_bf = new RRadioButton("WBC-BF", "wbc_bf");
    RRadioButton hemo_rbc_bf = new RRadioButton("RBC-BF", "rbc_bf");
    RRadioButton hemo_irf = new RRadioButton("IRF", "irf");

    /**
     * Names are zero-padded to two digits, "observacao_01" to "observacao_20", matching the
     * numbers in the labels. A twenty-first entry would follow the same pattern as
     * "observacao_21".
     */
    RRadioButton observacao_01 = new RRadioButton("Observação 01", "observacao_01");
    RRadioButton observacao_02 = new RRadioButton("Observação 02", "observacao_02");
    RRadioButton observacao_03 = new RRadioButton("Observação 03", "observacao_03");
    RRadioButton observacao_04 = new RRadioButton("Observação 04", "observacao_04");
    RRadioButton observacao_05 = new RRadioButton("Observação 05", "observacao_05");
    RRadioButton observacao_06 = new RRadioButton("Observação 06", "observacao_06");
    RRadioButton observacao_07 = new RRadioButton("Observação 07", "observacao_07");
    RRadioButton observacao_08 = new RRadioButton("Observação 08", "observacao_08");
    RRadioButton observacao_09 = new RRadioButton("Observação 09", "observacao_09");
    RRadioButton observacao_10 = new RRadioButton("Observação 10", "observacao_10");
    RRadioButton observacao_11 = new RRadioButton("Observação 11", "observacao_11");
    RRadioButton observacao_12 = new RRadioButton("Observação 12", "observacao_12");
    RRadioButton observacao_13 = new RRadioButton("Observação 13", "observacao_13");
    RRadioButton observacao_14 = new RRadioButton("Observação 14", "observacao_14");
    RRadioButton observacao_15 = new RRadioButton("Observação 15", "observacao_15");
    RRadioButton observacao_16 = new RRadioButton("Observação 16", "observacao_16");
    RRadioButton observacao_17 = new RRadioButton("Observação 17", "observacao_17");
    RRadioButton observacao_18 = new RRadioButton("Observação 18", "observacao_18");
    RRadioButton observacao_19 = new RRadioButton("Observação 19", "observacao_19");
    RRadioButton observacao_20 = new RRadioButton("Observação 20", "observacao_20");

    RRadioButton urina_san = new RRadioButton("Sangue", "SAN");
    /**
     * An urine item can have a plain button and a "decimal" button, each with its own name. The
     * decimal name is not always built from the plain one: "SAN" pairs with "BLD2" and "GLI" with
     * "GLU2", while "BIL" pairs with "BIL2". Copy names exactly rather than deriving one from the
     * other.
     */
    RRadioButton urina_san_float = new RRadioButton("Sangue decimal", "BLD2");
    RRadioButton urina_bil = new RRadioButton("Bilirrubina", "BIL");
    RRadioButton urina_bil_float = new RRadioButton("Bilirrubina decimal", "BIL2");
    RRadioButton urina_uro = new RRadioButton("Urobilinogênio", "URO");
    RRadioButton urina_uro_float = new RRadioButton("Urobilinogênio decimal", "URO2");
    RRadioButton urina_cet = new RRadioButton("Cetona", "CET");
    RRadioButton urina_cet_float = new RRadioButton("Cetona decimal", "KET2");
    RRadioButton urina_pro = new RRadioButton("Proteína", "PRO");
    RRadioButton urina_pro_float = new RRadioButton("Proteína decimal", "PRO2");
    RRadioButton urina_nit = new RRadioButton("Nitrito", "NIT");
    RRadioButton urina_nit_float = new RRadioButton("Nitrito decimal", "NIT2");
    RRadioButton urina_gli = new RRadioButton("Glicose", "GLI");
    RRadioButton urina_gli_float = new RRadioButton("Glicose decimal", "GLU2");
    /**
     * This name contains a dot, "p.H", while the decimal button uses "PH2". Match both character
     * for character.
     */
    RRadioButton urina_ph = new RRadioButton("pH", "p.H");
    RRadioButton urina_ph_float = new RRadioButton("pH decimal", "PH2");
    RRadioButton urina_den = new RRadioButton("Densidade", "DEN");
    RRadioButton urina_den_float = new RRadioButton("Densidade decimal", "SG2");
    RRadioButton urina_leu = new RRadioButton("Leucócito", "LEU");
    RRadioButton urina_leu_float = new RRadioButton("Leucócito decimal", "LEU2");
    /**
     * The decimal button for this item is declared further down, after urina_rt, so a plain and
     * decimal pair is not always on adjacent lines.
     */
    RRadioButton urina_vtc = new RRadioButton("VTC (Vitamina C)", "VTC");
    RRadioButton urina_cre = new RRadioButton("Creatinina", "CRE");
    RRadioButton urina_cre_float = new RRadioButton("Creatinina decimal", "CRE2");
    RRadioButton urina_alb = new RRadioButton("Albumina", "ALB");
    RRadioButton urina_alb_float = new RRadioButton("Albumina decimal", "ALB2");
    RRadioButton urina_rt = new RRadioButton("RT", "RT");
    RRadioButton urina_vtc_float = new RRadioButton("VTC decimal", "VTC2");
    RRadioButton urina_col = new RRadioButton("Coloração", "COL");
    RRadioButton urina_asp = new RRadioButton("Aspecto", "ASP");
    RRadioButton urina_asp_uriscan_pro2 = new RRadioButton("Aspecto (Uriscan PRO 2)", "CLA");
    RRadioButton urina_ubg = new RRadioButton("Urobilinogênio (UBG)", "UBG");
    RRadioButton urina_ubg_flt = new RRadioButton("Urobilinogênio ", "UBG");
    RRadioButton urina_ery = new RRadioButton("Eritrocitos", "ERY");

}
