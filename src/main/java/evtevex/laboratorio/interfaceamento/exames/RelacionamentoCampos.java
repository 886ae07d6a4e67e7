/*
 * Builds a modal dialog where the user links one result field to an exam by picking a radio button
 * on one of many equipment-specific tabs, then reports the chosen field name through
 * getCampoSelecionado. Callers get an instance from getInstancia, which picks the owner window.
 * The constructor stores fil_codigo, int_codigo, exa_codigo and mco_codigo, builds every tab in
 * jbInit (which also reads the interface row's XML to add extra fields), and loads child exams
 * into the top combo. All buttons share one ButtonGroup, and its add order decides which button
 * setCampoSelecionado reselects when two share a name. Returned names may carry '@exam#material'
 * and '-order' suffixes, which setCampoSelecionado parses back. After mostrar returns, ok() and
 * getCampoSelecionado tell the caller whether the dialog was confirmed and which name, or null, to
 * keep.
 */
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
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import javax.swing.JFrame;
import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ScrollPaneConstants;
import java.awt.Insets;
import javax.swing.JTextField;
import evtevex.util.CodString;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.awt.Container;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A JDialog that serves as the InterfaceRelacionamento callers see, as a DisposeListener, and as
 * the ActionListener for radio buttons. Nearly all state is created in field initializers. Each
 * selectable field is an RRadioButton whose nome is the string handed back to the caller. Each tab
 * panel starts empty and is filled by jbInit and the montaPanel helpers it calls.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {

    /**
     * Radio button that carries two strings: the visible text and nome, the field name that
     * getCampoSelecionado returns and setCampoSelecionado matches with String.equals. Many buttons
     * share a visible text such as '#', '%', 'MIC' or 'R.Time', so only nome identifies a field. A
     * few buttons also share a nome; for those, the button added to grupo first is the one
     * reselected.
     */
    class RRadioButton extends JRadioButton {
        /**
         * Field name for this button; the constructor sets it once and no code in this class
         * changes it.
         */
        String nome;

        /**
         * The implicit no-argument JRadioButton constructor runs first, then the label is set. The
         * button therefore starts unselected, with no icon and no listener; jbInit's grupo.add
         * calls make it exclusive with the rest.
         */
        public RRadioButton(String text, String nome_campo) {
            setText(text);
            nome = nome_campo;
        }

        /**
         * Returns nome, never the label; reselection, the returned name and the MicroScan order
         * suffix are all built from this value.
         */
        public String getNomeCampo() {
            return nome;
        }
    }
    /**
     * Same text as the MicroScan tab title added in jbInit and as the literal compared in
     * isAbaMicroScanSelecionada; all three must stay equal for an order suffix to be appended.
     */
    private static final String ABA_MICRO_SCAN_AUTO_SCAN = "MicroScan/AutoScan";
    /**
     * Same text as the 'Ordem:' labels built for the MicroScan sub-tabs.
     */
    private static final String ORDEM = "Ordem:";
    /**
     * These fields have package access, not private, so other classes in
     * evtevex.laboratorio.interfaceamento.exames can read and replace them. All of them are created
     * as field initializers, which run before the constructor body.
     */
    JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Holds the six MicroScan/AutoScan sub-panels. pegaValorOrdemAutoScan reads the order field of
     * its selected tab, and setarValorTextFieldsAutoScan writes to every text field found in any
     * of its tabs.
     */
    JTabbedPane tabbedMicroScan = new JTabbedPane();
    /**
     * Holds one sub-tab per hematology instrument; jbInit adds the tabs first and fills each panel
     * later in the same method.
     */
    JTabbedPane tabbedHistograma = new JTabbedPane();
    /**
     * Holds the Area, Time and % panels that the three montaPanelVariant2 methods fill.
     */
    JTabbedPane tabbedtabbedVariant2 = new JTabbedPane();
    JPanel topPanel = new JPanel(new GridBagLayout());
    /**
     * Right-aligned row for the Remover, OK and Cancelar buttons, added in that order by jbInit.
     */
    JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Exames Simples tab: generic result, repetition, flag and date fields, plus the three Centaur
     * fields in a third column.
     */
    JPanel simplesPanel = new JPanel(new GridBagLayout());
    JPanel hemoPanel = new JPanel(new GridBagLayout());
    /**
     * Wraps hemoPanel so its 28 rows (0 to 27) can scroll; jbInit sets its vertical scroll bar to
     * always show and adds it, not hemoPanel, as the Hemograma tab.
     */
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
    /**
     * Filled only by carregaCamposEspecificos or carregaCamposEspecificosSebia, and added as a tab
     * only when that method has buttons to show.
     */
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
     * BorderLayout panels for the scrollable Genarrayt food list and the EuroLine list, built by
     * montaPanelGenarrayt and montaPanelEuroScan.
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
    /**
     * Can be hidden by desabilitarBotaoRemover; when shown, its listener calls
     * removerRelacionamento and then closes the dialog.
     */
    JButton botaoRemover = new BotaoNavegavel("Remover", 'R');
    /**
     * Confirms the current selection: its listener sets fechouOk and clears nenhum before
     * disposing.
     */
    JButton botaoOk = new BotaoNavegavel("OK", 'O');
    /**
     * Closes without touching fechouOk, so ok() stays false after a cancel.
     */
    JButton botaoCancelar = new BotaoNavegavel("Cancelar", 'C');
    JPanel panelVitek2 = new JPanel(new GridBagLayout());
    JPanel sds7500Panel = new JPanel(new GridBagLayout());

    /**
     * Raw JComboBox of ExameMaterial children loaded by carregaExamesDesmembrados. Its selected
     * item supplies the exam and material parts that getCampoSelecionado appends after '@' and
     * '#'. setCampoSelecionado moves it to the child named in a stored value.
     */
    JComboBox box = new JComboBox();
    /**
     * One group for every selectable field on every tab, so selecting any button deselects the one
     * selected on another tab, and the dialog returns at most one field. getElements enumerates
     * the buttons in add order, which is the order setCampoSelecionado searches and which settles
     * shared names.
     */
    ButtonGroup grupo = new ButtonGroup();
    /**
     * Generic fields on the Exames Simples tab; the second argument is the stored field name, the
     * first only the label.
     */
    RRadioButton res_quanti = new RRadioButton("Resultado Quantitativo", "resultado_quantitativo");
    RRadioButton res_quali = new RRadioButton("Resultado Qualitativo", "resultado_qualitativo");
    RRadioButton rep_quanti = new RRadioButton("Repetição Quantitativo", "repeticao_quantitativo");
    RRadioButton rep_quali = new RRadioButton("Repetição Qualitativo", "repeticao_qualitativo");
    RRadioButton flag_alerta = new RRadioButton("Flag Alerta", "flag_alerta");
    RRadioButton data_resultado = new RRadioButton("Data Resultado", "data_resultado");

    /**
     * Total leukocyte field; jbInit places it alone on row 0 of hemoPanel, spanning the three
     * differential columns below it.
     */
    RRadioButton hemo_leuco = new RRadioButton("Leucócitos", "leucocitos");

    /**
     * Plain labels for column 2 of hemoPanel. They are not in grupo and cannot be selected; each
     * names the row whose '%' and '#' buttons sit to its left.
     */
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
    /**
     * Count buttons for the differential. All share the label '#', so the row label in column 2 is
     * the only visible distinction and the second argument is what gets stored. They fill column 1
     * of hemoPanel in the same row order as the labels.
     */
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
    /**
     * Percentage buttons, all labelled '%', placed in column 0 of hemoPanel; each row pairs one
     * with the '#' button and the label of the same cell type.
     */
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

    /**
     * Red-cell, platelet and quality-control parameters that jbInit places in columns 3 and 4 of
     * hemoPanel, independent of the differential rows.
     */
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
    /**
     * Its nome 'flag' is also used by urina_flag. Among the fixed buttons, hemo_flags joins grupo
     * earlier, so setCampoSelecionado("flag") reselects this Hemograma button.
     */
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

    /**
     * Body-fluid and reticulocyte fraction fields, placed at rows 13 to 15 of column 3 in
     * hemoPanel.
     */
    RRadioButton hemo_wbc_bf = new RRadioButton("WBC-BF", "wbc_bf");
    RRadioButton hemo_rbc_bf = new RRadioButton("RBC-BF", "rbc_bf");
    RRadioButton hemo_irf = new RRadioButton("IRF", "irf");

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

    /**
     * Urine strip fields whose nome is the field name used in the interface XML.
     * setToolTipTextAjudaUrina shows that same string as the tooltip of most of them.
     */
    RRadioButton urina_san = new RRadioButton("Sangue", "SAN");
    /**
     * The 'decimal' twins carry their own names (BLD2 beside SAN, for example), so each variant is
     * linked and reselected independently.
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
    RRadioButton urina_ph = new RRadioButton("pH", "p.H");
    RRadioButton urina_ph_float = new RRadioButton("pH decimal", "PH2");
    RRadioButton urina_den = new RRadioButton("Densidade", "DEN");
    RRadioButton urina_den_float = new RRadioButton("Densidade decimal", "SG2");
    RRadioButton urina_leu = new RRadioButton("Leucócito", "LEU");
    RRadioButton urina_leu_float = new RRadioButton("Leucócito decimal", "LEU2");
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


    RRadioButton urina_flag = new RRadioButton("Flags", "flag");

    /**
     * Its nome 'pH' is shared with eletrolitosPh, which joins grupo first, so a stored 'pH'
     * reselects the Eletrólitos button rather than this one.
     */
    RRadioButton urina_ph_dirui = new RRadioButton("pH (Dirui H300 - pH)", "pH");

    RRadioButton urina_vc = new RRadioButton("Ácido ascórbico", "VC");

    RRadioButton urina_vc_float = new RRadioButton("Ácido ascórbico decimal", "VC2");

    /**
     * Urocheck 200 'cruz' variants, shown at the top of column 2 on the Urina tab.
     */
    RRadioButton urina_san_cruz = new RRadioButton("Sangue cruz (Urocheck 200)", "SAN_CRUZ");

    RRadioButton urina_bil_cruz = new RRadioButton("Bilirrubina cruz (Urocheck 200)", "BIL_CRUZ");

    RRadioButton urina_cet_cruz = new RRadioButton("Cetona cruz (Urocheck 200)", "KET_CRUZ");

    RRadioButton urina_pro_cruz = new RRadioButton("Proteína cruz (Urocheck 200)", "PRO_CRUZ");

    RRadioButton urina_gli_cruz = new RRadioButton("Glicose cruz (Urocheck 200)", "GLI_CRUZ");

    RRadioButton urina_leu_cruz = new RRadioButton("Leucócito cruz (Urocheck 200)", "LEU_CRUZ");

    RRadioButton urina_uro_cruz = new RRadioButton("Urobilinogênio cruz (Urocheck 200)", "URO_CRUZ");

    RRadioButton urina_id = new RRadioButton("ID", "ID");

    /**
     * Its nome 'hemacias' equals that of hemo_hemacias, which is added to grupo first and so wins
     * when the name is reselected.
     */
    RRadioButton urina_hemacia = new RRadioButton("Hemacias", "hemacias");

    RRadioButton urina_ec = new RRadioButton("Celulas Epiteliais", "celulas_epiteliais");

    RRadioButton urina_cast = new RRadioButton("Cilindro Hialino", "cilindro_hialino");

    RRadioButton urina_bact = new RRadioButton("Bacteriuria", "bacteriuria");

    RRadioButton urina_path_cast = new RRadioButton("Moldes patológicos", "pathological_casts");

    RRadioButton urina_src = new RRadioButton("Pequenas células redondas", "small_round_cells");

    RRadioButton urina_sperm = new RRadioButton("Espermatozóides", "spermatozoa");

    RRadioButton urina_x_tal = new RRadioButton("Cristais", "crystals");

    RRadioButton urina_ylc = new RRadioButton("Levedura como células", "yeast_like_cells");

    /**
     * H300 and sediment fields placed at the top of column 3 on the Urina tab.
     */
    RRadioButton urina_cond = new RRadioButton("Condutividade", "cond");

    RRadioButton urina_mucus = new RRadioButton("Muco", "muco");

    RRadioButton urina_wbc = new RRadioButton("Wbc", "wbc");

    RRadioButton urina_rbc = new RRadioButton("Rbc", "rbc");

    RRadioButton urina_fonte = new RRadioButton("Fonte", "fonte");

    RRadioButton urina_sEDchAnalysisUrineVolume = new RRadioButton("(Sed ch) Análise do volume de urina", "sEDchAnalysisUrineVolume");

    RRadioButton urina_sEDchRawDataCount = new RRadioButton("(Sed ch) Contagem de dados brutos", "sEDchRawDataCount");

    RRadioButton urina_bACchRawDataCount = new RRadioButton("(Bac ch) Contagem de dados brutos", "bACchRawDataCount");

    RRadioButton urina_TotalNumberofSEDchParticle = new RRadioButton("Número total de partículas de (SED ch)", "TotalNumberofSEDchParticle");

    RRadioButton urina_TotalNumberofBACchParticle = new RRadioButton("Número total de partículas de (BACS ch)", "TotalNumberofBACchParticle");

    RRadioButton urina_cloud = new RRadioButton("CLOUD", "CLOUD");

    RRadioButton urina_pro_cre_pc = new RRadioButton("Proteiná X Creatinina (P/C)", "PRO_CRE_PC");

    RRadioButton urina_pro_cre_ac = new RRadioButton("Proteiná X Creatinina (A/C)", "PRO_CRE_AC");

    /**
     * Epithelial, cast and aggregate fields; the _visual and _vis variants further down are
     * separate buttons with their own stored names.
     */
    RRadioButton urina_epi_esc = new RRadioButton("Células Epiteliais Escamosas", "EPI_ESC");

    RRadioButton urina_epi_nao_esc = new RRadioButton("Células Não Escamosas", "EPI_NAO_ESC");

    RRadioButton urina_trans_esc = new RRadioButton("Células Transicionais Escamosas", "TRANS_ESC");

    RRadioButton urina_cel_tub_r = new RRadioButton("Células Tubular R", "CEL_TUB_R");

    RRadioButton urina_cilin = new RRadioButton("Cilindros", "CILIN");

    RRadioButton urina_wbc_aglo = new RRadioButton("WBC Aglomerados", "WBC_AGLO");

    RRadioButton urina_rbc_visual = new RRadioButton("RBC Visual", "RBC_VISUAL");

    RRadioButton urina_wbc_visual = new RRadioButton("WBC Visual", "WBC_VISUAL");

    RRadioButton urina_wbc_aglo_visual = new RRadioButton("WBC Aglomerados Visual", "WBC_AGLO_VIS");

    RRadioButton urina_cel_epi_esc_vis = new RRadioButton("CEL Epiteliais Escamosas Visual", "CEL_EPI_ESC_VIS");

    RRadioButton urina_cel_tran_esc_vis = new RRadioButton("CEL Transicionais Escamosas Visual", "CEL_TRAN_ESC_VIS");

    RRadioButton urina_cel_tub_r_visual = new RRadioButton("CEL Tubular R Visual", "CEL_TUB_R_VIS");

    RRadioButton urina_cil_hia_vis = new RRadioButton("Cilindros Hialinos Visual", "CIL_HIA_VIS");

    RRadioButton urina_muco_vis = new RRadioButton("Muco Visual", "MUCO_VIS");

    RRadioButton urina_bac_vis = new RRadioButton("Bacteria Visual", "BAC_VIS");

    RRadioButton urina_lev_vis = new RRadioButton("Leveduras Visual", "LEV_VIS");

    RRadioButton urina_esp_vis = new RRadioButton("Espermatozoides Visual", "ESP_VIS");

    RRadioButton urina_cil_vis = new RRadioButton("Cilindros Visual", "CIL_VIS");

    /**
     * Urine culture fields, shown in one column of the Urocultura tab with a filler below them.
     */
    RRadioButton urocultura_resultado = new RRadioButton("Resultado da análise", "resultado");

    RRadioButton urocultura_resistencia = new RRadioButton("% De resistência contra o antibiótico da bactéria", "resistencia_perc");

    RRadioButton urocultura_charge_bacterial = new RRadioButton("Carga bacteriana detectada", "carga_bacteriana");

    RRadioButton urocultura_bacterial_count = new RRadioButton("Contagem bacteriana", "contagem_bacteriana");

    RRadioButton urocultura_status_amostra = new RRadioButton("Status da amostra", "status_amostra");

    RRadioButton urocultura_tipo_exame = new RRadioButton("Tipo do exame", "tipo_exame");

    RRadioButton urocultura_antibiotico = new RRadioButton("Antibiótico", "antibiotico");

    /**
     * Electrolyte fields. K and Na reuse the nomes of planilhaResultado_K and
     * planilhaResultado_NA, and these join grupo first, so a stored 'K' or 'Na' reselects the
     * Eletrólitos button. 'CA' here and 'Ca' on the spreadsheet tab are distinct, because matching
     * is case-sensitive.
     */
    RRadioButton eletrolitosK = new RRadioButton("K⁺", "K");

    RRadioButton eletrolitosNa = new RRadioButton("Na⁺", "Na");

    RRadioButton eletrolitosCl = new RRadioButton("CL⁻", "CL");

    RRadioButton eletrolitosCa = new RRadioButton("CA²⁺ ", "CA");

    RRadioButton eletrolitosPh = new RRadioButton("pH", "pH");

    RRadioButton eletrolitosnCa = new RRadioButton("nCa", "nCa");

    RRadioButton eletrolitosiCa = new RRadioButton("iCa", "iCa");

    RRadioButton eletrolitostCa = new RRadioButton("tCa", "tCa");

    /**
     * Row labels of the Hemoglobina tab; each row pairs one label with an R.Time and an Area %
     * button.
     */
    JLabel hemoglob_a1a = new JLabel("A1a");

    JLabel hemoglob_a1b = new JLabel("A1b");

    JLabel hemoglob_la1cchb1 = new JLabel("LA1c/CGb-1");

    JLabel hemoglob_a1c = new JLabel("A1c");

    JLabel hemoglob_p3 = new JLabel("P3");

    JLabel hemoglob_a0 = new JLabel("A0");

    JLabel hemoglob_f = new JLabel("F");

    JLabel hemoglob_variant_window = new JLabel("Variant-Window");

    JLabel hemoglob_s_window = new JLabel("S-Window");

    JLabel hemoglob_c_window = new JLabel("C-Window");

    /**
     * These nomes keep their caret-separated form verbatim. The dialog stores and compares them as
     * whole strings and never splits them.
     */
    RRadioButton hemoglob_a1a_time = new RRadioButton("R.Time", "^^^A1a^TIME");

    RRadioButton hemoglob_a1a_area = new RRadioButton("Area %", "^^^A1a^AREA");

    RRadioButton hemoglob_a1b_time = new RRadioButton("R.Time", "^^^A1b^TIME");

    RRadioButton hemoglob_a1b_area = new RRadioButton("Area %", "^^^A1b^AREA");

    RRadioButton hemoglob_la1cchb1_time = new RRadioButton("R.Time", "^^^LA1c/CHb-1^TIME");

    RRadioButton hemoglob_la1cchb1_area = new RRadioButton("Area %","^^^LA1c/CHb-1^AREA");

    RRadioButton hemoglob_a1c_time = new RRadioButton("R.Time", "^^^A1c^TIME");

    RRadioButton hemoglob_a1c_area = new RRadioButton("Area %","^^^A1c^AREA");

    RRadioButton hemoglob_p3_time = new RRadioButton("R.Time", "^^^P3^TIME");

    RRadioButton hemoglob_p3_area = new RRadioButton("Area %","^^^P3^AREA");

    RRadioButton hemoglob_a0_time = new RRadioButton("R.Time", "^^^A0^TIME");

    RRadioButton hemoglob_a0_area = new RRadioButton("Area %","^^^A0^AREA");

    RRadioButton hemoglob_f_time = new RRadioButton("R.Time", "^^^F^TIME");

    RRadioButton hemoglob_f_area = new RRadioButton("Area %","^^^F^AREA");

    RRadioButton hemoglob_variant_window_time = new RRadioButton("R.Time", "^^^Variant-Window^TIME");

    RRadioButton hemoglob_variant_window_area = new RRadioButton("Area %", "^^^Variant-Window^AREA");

    RRadioButton hemoglob_s_window_time = new RRadioButton("R.Time", "^^^S-Window^TIME");

    RRadioButton hemoglob_s_window_area = new RRadioButton("Area %", "^^^S-Window^AREA");

    RRadioButton hemoglob_c_window_time = new RRadioButton("R.Time", "^^^C-Window^TIME");

    RRadioButton hemoglob_c_window_area = new RRadioButton("Area %", "^^^C-Window^AREA");

    /**
     * Sits alone on row 10 of the Hemoglobina grid, with no time counterpart.
     */
    RRadioButton hemoglob_total_area = new RRadioButton("Total Area", "^^^TOTAL^AREA");

    /**
     * Column 2 labels on the Eletroforese tab; the '%' buttons are in column 0 and the '#' buttons
     * in column 1 of the same rows.
     */
    JLabel eletroforese_albumina = new JLabel("Albumina");

    JLabel eletroforese_alfa1 = new JLabel("Alfa 1");

    JLabel eletroforese_alfa2 = new JLabel("Alfa 2");

    JLabel eletroforese_beta = new JLabel("Beta");

    JLabel eletroforese_gama = new JLabel("Gama");

    /**
     * Percentage and count buttons for each protein fraction, distinguished on screen only by the
     * label in the same row.
     */
    RRadioButton eletroforese_albumina_porcentagem = new RRadioButton("%", "albumina_porcentagem");

    RRadioButton eletroforese_albumina_contagem = new RRadioButton("#", "albumina_contagem");

    RRadioButton eletroforese_alfa1_porcentagem = new RRadioButton("%", "alfa1_porcentagem");

    RRadioButton eletroforese_alfa1_contagem = new RRadioButton("#", "alfa1_contagem");

    RRadioButton eletroforese_alfa2_porcentagem = new RRadioButton("%", "alfa2_porcentagem");

    RRadioButton eletroforese_alfa2_contagem = new RRadioButton("#", "alfa2_contagem");

    RRadioButton eletroforese_beta_porcentagem = new RRadioButton("%", "beta_porcentagem");

    RRadioButton eletroforese_beta_contagem = new RRadioButton("#", "beta_contagem");

    RRadioButton eletroforese_gama_porcentagem = new RRadioButton("%", "gama_porcentagem");

    RRadioButton eletroforese_gama_contagem = new RRadioButton("#", "gama_contagem");

    /**
     * Same nome as one of the local buttons created in carregaCamposEspecificosSebia. Those join
     * grupo before this one, so when the Sebia tab exists, a stored 'proteinas_totais' reselects
     * the Sebia copy.
     */
    RRadioButton eletroforese_proteinas_totais = new RRadioButton("Proteinas Totaís", "proteinas_totais");

    RRadioButton eletroforese_relacao_ag = new RRadioButton("Relação A/G", "relacao_ag");

    RRadioButton eletroforese_imagem_grafico = new RRadioButton("Imagem Gráfico", "eforese_grafico");

    RRadioButton eletroforese_imagem_curva = new RRadioButton("Imagem Curva", "eforese_curva");

    /**
     * Standard WBC/RBC/PLT histogram fields for the Padrão sub-tab.
     */
    RRadioButton histograma_wbc = new RRadioButton("WBC", "histograma_wbc");

    RRadioButton histograma_rbc = new RRadioButton("RBC", "histograma_rbc");

    RRadioButton histograma_plt = new RRadioButton("PLT", "histograma_plt");

    /**
     * Cell-Dyn histogram fields, one per row on their sub-tab.
     */
    RRadioButton celldyn_histograma_wb1 = new RRadioButton("WB1", "celldyn_histograma_wb1");

    RRadioButton celldyn_histograma_wb2 = new RRadioButton("WB2", "celldyn_histograma_wb2");

    RRadioButton celldyn_histograma_rbc = new RRadioButton("RBC", "celldyn_histograma_rbc");

    RRadioButton celldyn_histograma_plt = new RRadioButton("PLT", "celldyn_histograma_plt");

    RRadioButton celldyn_histograma_wic = new RRadioButton("WIC", "celldyn_histograma_wic");

    RRadioButton celldyn_histograma_noc = new RRadioButton("NOC", "celldyn_histograma_noc");

    /**
     * Urit 5160 fields. The stored name is always the second-argument string, which need not
     * follow the Java identifier or the label.
     */
    RRadioButton urit5160_histograma_wbc = new RRadioButton("WBC Histograma", "urit5160_histograma_wbc");

    RRadioButton urit5160_histograma_rbc = new RRadioButton("RBC Histograma", "urit5160_histograma_rbc");

    RRadioButton urit5160_histograma_plt = new RRadioButton("PLT Histograma", "urit5160_histograma_plt");

    RRadioButton urit5160_histograma_s0 = new RRadioButton("S0 Histograma", "urit5160_histograma_s0");

    RRadioButton urit5160_diffscattergram_s0_s10 = new RRadioButton("S0_S10 DiffScattergram", "urit5160_diffscattergram_s0_s10");

    RRadioButton urit5160_diffscattergram_s90_s90 = new RRadioButton("S90_S90 DiffScattergram", "urit5160_diffscattergram_s90_s90");

    RRadioButton urit5160_scattergram_s0_s90 = new RRadioButton("S0_S90 Scattergram", "urit5160_diffscattergram_s0_s90");

    /**
     * Maxcell 500D Vet fields. When tracing a stored name, search for the second-argument literal,
     * since the names are independent of the identifiers.
     */
    RRadioButton maxcell500dvet_histograma_wbc = new RRadioButton("WBC Histograma", "maxcell500dvet_histograma_wbc");

    RRadioButton maxcell500dvet_histograma_rbc = new RRadioButton("RBC Histograma", "maxcell500dvet_histograma_rbc");

    RRadioButton maxcell500dvet_histograma_plt = new RRadioButton("PLT Histograma", "maxcell500dvet_histograma_plt");

    RRadioButton maxcell500dvet_diffscattergram_hs_ms = new RRadioButton("HS MS DiffScattergram", "maxcell500dvet_diffscattergram_hs_ms");

    RRadioButton maxcell500dvet_diffscattergram_ls_ms = new RRadioButton("LS MS DiffScattergram", "maxcell500dvet_diffscattergram_ls_ms");

    RRadioButton maxcell500dvet_scattergram_ls_ms = new RRadioButton("LS MS Scattergram", "maxcell500dvet_diffscattergram_s0_s90");

    /**
     * ABX Pentra histogram and matrix fields.
     */
    RRadioButton pentra_histograma_wbc = new RRadioButton("WBC", "pentra_histograma_wbc");

    RRadioButton pentra_histograma_bas = new RRadioButton("BAS", "pentra_histograma_bas");

    RRadioButton pentra_histograma_plt = new RRadioButton("PLT", "pentra_histograma_plt");

    RRadioButton pentra_histograma_rbc = new RRadioButton("RBC", "pentra_histograma_rbc");

    RRadioButton pentra_histograma_lmne_matrix = new RRadioButton("LMNE Matrix","pentran_histograma_lmne_matrix");

    RRadioButton pentra_histograma_reticulocyte_matrix = new RRadioButton("Reticulose Matrix","pentran_histograma_reticulocyte_matrix");

    /**
     * Mindray BC fields; the labels show image sizes, but only the nome is stored.
     */
    RRadioButton bc_histograma_wbc = new RRadioButton("WBC Histogram 280x160", "bc_histograma_wbc");

    RRadioButton bc_histograma_rbc = new RRadioButton("RBC Histogram 280x160", "bc_histograma_rbc");

    RRadioButton bc_histograma_plt = new RRadioButton("PLT Histogram 280x160", "bc_histograma_plt");

    RRadioButton bc_histograma_dif = new RRadioButton("WBC DIFF Scattergram 152x152", "bc_histograma_dif");

    /**
     * LH 750 fields; their nomes use the 'lh_' prefix.
     */
    RRadioButton lh750_histograma_plth = new RRadioButton("PLTH Histogram", "lh_histograma_plth");

    RRadioButton lh750_histograma_pltf = new RRadioButton("PLTF Histogram", "lh_histograma_pltf");

    RRadioButton lh750_histograma_rbc = new RRadioButton("RBC Histogram", "lh_histograma_rbc");

    /**
     * Sysmex UF 1000i urine histogram fields.
     */
    RRadioButton sysmexUF_histograma_rbc = new RRadioButton("RBC Histogram", "sysmexUF_histograma_rbc");

    RRadioButton sysmexUF_histograma_wbc = new RRadioButton("WBC Histogram", "sysmexUF_histograma_wbc");

    RRadioButton sysmexUF_histograma_sperm = new RRadioButton("SPERM  Histogram", "sysmexUF_histograma_sperm");

    /**
     * VidaCount 510 histogram fields.
     */
    RRadioButton vc510_histograma_wbc = new RRadioButton("WBC Histogram", "vc510_histograma_wbc");

    RRadioButton vc510_histograma_rbc = new RRadioButton("RBC Histogram", "vc510_histograma_rbc");

    RRadioButton vc510_histograma_plt = new RRadioButton("PLT Histogram", "vc510_histograma_plt");

    /**
     * First gasometry fields. The rest are declared further down, but all go to gasometriaPanel,
     * which jbInit lays out in six columns.
     */
    RRadioButton gasometria_ph = new RRadioButton("pH", "gasometria_ph");

    RRadioButton gasometria_po2 = new RRadioButton("PO2", "gasometria_po2");


    /**
     * Sysmex XT 1800i histogram and scatter fields.
     */
    RRadioButton sysmex_histograma_plt  = new RRadioButton("PLT Histogram", "sysmex_histograma_plt");

    RRadioButton sysmex_histograma_rbc =  new RRadioButton("RBC Histogram", "sysmex_histograma_rbc");

    RRadioButton sysmex_histograma_scat_dif = new RRadioButton("SCAT DIF Histogram", "sysmex_histograma_scat_dif");

    RRadioButton sysmex_histograma_scat_wbc = new RRadioButton("SCAT WBC Histogram", "sysmex_histograma_scat_wbc");

    /**
     * BF-6900 fields on their own sub-tab.
     */
    RRadioButton bf6900HistogramaPlt  = new RRadioButton("PLT Histogram", "bf6900_histograma_plt");

    RRadioButton bf6900HistogramaRbc =  new RRadioButton("RBC Histogram", "bf6900_histograma_rbc");

    RRadioButton bf6900HistogramaDif = new RRadioButton("SCAT DIF Histogram", "bf6900_histograma_diff");

    RRadioButton bf6900HistogramaWbc = new RRadioButton("SCAT WBC Histogram", "bf6900_histograma_baos");


    //Urit BH70P
    RRadioButton urit_bh70p_wbc_histogram_left_line = new RRadioButton("WBC Histogram Left Line", "urit_bh70p_wbc_histogram_left_line");

    /**
     * Urit BH 70P line and histogram fields; they share the Urit BH 70P sub-tab with the Erba
     * fields declared next.
     */
    RRadioButton urit_bh70p_wbc_histogram_right_line = new RRadioButton("WBC Histogram Right Line", "urit_bh70p_wbc_histogram_right_line");

    RRadioButton urit_bh70p_wbc_histogram_middle_line = new RRadioButton("WBC Histogram Middle Line", "urit_bh70p_wbc_histogram_middle_line");

    RRadioButton urit_bh70p_wbc_histogram = new RRadioButton("WBC Histogram", "urit_bh70p_wbc_histogram");


    RRadioButton urit_bh70p_rbc_histogram_left_line = new RRadioButton("RBC Histogram Left Line", "urit_bh70p_rbc_histogram_left_line");

    RRadioButton urit_bh70p_rbc_histogram_right_line = new RRadioButton("RBC Histogram Right Line", "urit_bh70p_rbc_histogram_right_line");

    RRadioButton urit_bh70p_rbc_histogram = new RRadioButton("RBC Histogram", "urit_bh70p_rbc_histogram");


    RRadioButton urit_bh70p_plt_histogram_left_line = new RRadioButton("PLT Histogram Left Line", "urit_bh70p_plt_histogram_left_line");

    RRadioButton urit_bh70p_plt_histogram_right_line = new RRadioButton("PLT Histogram Right Line", "urit_bh70p_plt_histogram_right_line");

    RRadioButton urit_bh70p_plt_histogram = new RRadioButton("PLT Histogram", "urit_bh70p_plt_histogram");


    /**
     * Erba scattergram fields, placed below the Urit BH 70P rows on the same sub-tab.
     */
    RRadioButton erba_hh560_wbc_scattergram_ls_ms = new RRadioButton("WBC Scattergram LS-MS", "erba_h560_wbc_diff_scattergram_ls_ms");

    RRadioButton erba_hh560_wbc_scattergram_ls_hs = new RRadioButton("WBC Scattergram LS-HS", "erba_h560_wbc_diff_scattergram_ls_hs");

    RRadioButton erba_hh560_wbc_scattergram_hs_ms = new RRadioButton("WBC Scattergram HS-MS", "erba_h560_wbc_diff_scattergram_hs_ms");


    RRadioButton erba_hh560_baso_scattergram_ls_ms = new RRadioButton("BASO Scattergram LS-MS", "erba_h560_baso_diff_scattergram_ls_ms");

    RRadioButton erba_hh560_baso_scattergram_ls_hs = new RRadioButton("BASO Scattergram LS-HS", "erba_h560_baso_diff_scattergram_ls_hs");

    RRadioButton erba_hh560_baso_scattergram_hs_ms = new RRadioButton("BASO Scattergram HS-MS", "erba_h560_baso_diff_scattergram_hs_ms");


    //////////////////////////////////////////
    //GASOMETRIA
    //////////////////////////////////////////
    RRadioButton gasometria_pco2 = new RRadioButton("PCO2","gasometria_pco2");

    /**
     * Gasometry fields continue. Every nome starts with 'gasometria_', so none collides with the
     * fixed fields of other tabs.
     */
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

    RRadioButton gasometria_hco3 = new RRadioButton("HCO3","gasometria_hco3");

    RRadioButton gasometria_hco3std = new RRadioButton("Hco3Std","gasometria_hco3std");

    RRadioButton gasometria_tco2 = new RRadioButton("tco2","gasometria_tco2");

    RRadioButton gasometria_beb = new RRadioButton("be (b)","gasometria_beb");



    /**
     * Public copies of four gasometry field names. The button constructors above repeat the same
     * literals, so a rename must change both places to keep comparisons against these constants
     * working.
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
     * Centaur fields, shown in the third column of the Exames Simples tab.
     */
    RRadioButton centaur_coff = new RRadioButton("COFF","centaur_coff");

    RRadioButton centaur_rlu = new RRadioButton("RLU","centaur_rlu");



    //////////////////////////////////////////
    //SDS - MS2
    //////////////////////////////////////////

    RRadioButton sds_ms2task = new RRadioButton("MS2 TASK", "ms2task");

    /**
     * SDS 7500 MS2 target fields. montaPanelSDS7500 places the MS2, NGENE, ORF1AB and SGENE groups
     * in four columns of sixteen rows.
     */
    RRadioButton sds_ms2reporter = new RRadioButton("MS2 REPORTER", "ms2reporter");

    RRadioButton sds_ms2quencher = new RRadioButton("MS2 QUENCHER", "ms2quencher");

    RRadioButton sds_ms2ct = new RRadioButton("MS2 CT", "ms2ct");

    RRadioButton sds_ms2ctmean = new RRadioButton("MS2 CT MEAN", "ms2ctmean");

    RRadioButton sds_ms2ctsd = new RRadioButton("MS2 CT SD", "ms2ctsd");

    RRadioButton sds_ms2quantity = new RRadioButton("MS2 QUANTITY", "ms2quantity");

    RRadioButton sds_ms2quantitymean = new RRadioButton("MS2 QUANTITY MEAN", "ms2quantitymean");

    RRadioButton sds_ms2quantitysd = new RRadioButton("MS2 QUANTITY SD", "ms2quantitysd");

    RRadioButton sds_ms2automaticctthreshold = new RRadioButton("MS2 AUTOMATIC CT THRESHOLD", "ms2automaticcdthreshold");

    RRadioButton sds_ms2ctthreshold = new RRadioButton("MS2 CT THRESHOLD", "ms2ctthreshold");

    RRadioButton sds_ms2baseline = new RRadioButton("MS2 AUTOMATIC BASELINE", "ms2automaticbaseline");

    RRadioButton sds_ms2baselinestart = new RRadioButton("MS2 BASELINE START", "ms2baselinestart");

    RRadioButton sds_ms2baselineend = new RRadioButton("MS2 BASELINE END", "ms2baselineend");

    RRadioButton sds_ms2comments = new RRadioButton("MS2 COMMENTS", "ms2comments");

    RRadioButton sds_ms2expfail = new RRadioButton("MS2 EXPFAIL", "ms2expfail");


    //////////////////////////////////////////
    //SDS - NGENE
    //////////////////////////////////////////

    RRadioButton sds_ngenetask = new RRadioButton("NGENE TASK", "ngenetask");

    /**
     * NGENE group, column 1 of the SDS 7500 tab.
     */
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

    /**
     * ORF1AB group, column 2 of the SDS 7500 tab.
     */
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

    /**
     * SGENE group, column 3 of the SDS 7500 tab.
     */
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
     * A1c tab fields, one per row below a1c_a1a.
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
     * Variant II area fields. montaPanelVariant2Area puts the first seventeen in column 0, and the
     * P, unknown, window, total and HLC-723 fields in column 1.
     */
    RRadioButton variant2_area_A1a = new RRadioButton("A1a", "variant2_area_A1a");

    RRadioButton variant2_area_A1b = new RRadioButton("A1b", "variant2_area_A1b");

    RRadioButton variant2_area_A1c = new RRadioButton("A1c (Hemoglobina)", "variant2_area_A1c");

    RRadioButton variant2_area_A1cIFCC = new RRadioButton("A1c IFCC", "variant2_area_A1cIFCC");

    RRadioButton variant2_area_A1cJDS = new RRadioButton("A1c JDS", "variant2_area_A1cJDS");

    RRadioButton variant2_area_A1cMono_S = new RRadioButton("A1c Mono-S", "variant2_area_A1cMono_S");

    RRadioButton variant2_area_A2 = new RRadioButton("A2", "variant2_area_A2");

    RRadioButton variant2_area_Ao = new RRadioButton("Ao", "variant2_area_Ao");

    RRadioButton variant2_area_C = new RRadioButton("C", "variant2_area_C");

    RRadioButton variant2_area_D = new RRadioButton("D", "variant2_area_D");

    RRadioButton variant2_area_E_D = new RRadioButton("E, D", "variant2_area_E_D");

    RRadioButton variant2_area_F = new RRadioButton("F", "variant2_area_F");

    RRadioButton variant2_area_S = new RRadioButton("S", "variant2_area_S");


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

	RRadioButton variant2_area_S_Window = new RRadioButton("S-Window", "variant2_area_S_Window");

	RRadioButton variant2_area_E_D_Window = new RRadioButton("E,D-Window", "variant2_area_E_D_Window");

	RRadioButton variant2_area_Variant_Window = new RRadioButton("Variant Window", "variant2_area_Variant_Window");

	RRadioButton variant2_area_total = new RRadioButton("Total", "variant2_area_total");

	/**
	 * Tosoh HLC-723 area fields, shown at the bottom of column 1 on the Area sub-tab.
	 */
	RRadioButton hlc723_area_h_fp = new RRadioButton("FP", "hlc723_area_h_fp");

	RRadioButton hlc723_area_h_v0 = new RRadioButton("H-V0", "hlc723_area_h_v0");

	RRadioButton hlc723_area_h_v1 = new RRadioButton("H-V1", "hlc723_area_h_v1");

	RRadioButton hlc723_area_h_v2 = new RRadioButton("H-V2", "hlc723_area_h_v2");

	/**
	 * Variant II time fields for the Time sub-tab.
	 */
	RRadioButton variant2_time_A0 = new RRadioButton("A0", "variant2_time_A0");

	RRadioButton variant2_time_A1a = new RRadioButton("A1a", "variant2_time_A1a");

	RRadioButton variant2_time_A1b = new RRadioButton("A1b", "variant2_time_A1b");

	RRadioButton variant2_time_A1c = new RRadioButton("A1c", "variant2_time_A1c");

	RRadioButton variant2_time_A1cIFCC = new RRadioButton("A1c IFCC", "variant2_time_A1cIFCC");

	RRadioButton variant2_time_A1cJDS = new RRadioButton("A1c JDS", "variant2_time_A1cJDS");

	RRadioButton variant2_time_A1cMono_S = new RRadioButton("A1c Mono-S", "variant2_time_A1cMono_S");

	RRadioButton variant2_time_A2 = new RRadioButton("A2", "variant2_time_A2");

	RRadioButton variant2_time_Ao = new RRadioButton("Ao", "variant2_time_Ao");

	RRadioButton variant2_time_C = new RRadioButton("C", "variant2_time_C");

	RRadioButton variant2_time_D = new RRadioButton("D", "variant2_time_D");

	RRadioButton variant2_time_E_D = new RRadioButton("E, D", "variant2_time_E_D");

	RRadioButton variant2_time_F = new RRadioButton("F", "variant2_time_F");

	RRadioButton variant2_time_S = new RRadioButton("S", "variant2_time_S");

	RRadioButton variant2_time_CHb = new RRadioButton("CHb", "variant2_time_CHb");

	RRadioButton variant2_time_LA1c = new RRadioButton("LA1c", "variant2_time_LA1c");

	RRadioButton variant2_time_LA1c_CHb = new RRadioButton("LA1c/CHb", "variant2_time_LA1c_CHb");

	RRadioButton variant2_time_P1 = new RRadioButton("P1", "variant2_time_P1");

	RRadioButton variant2_time_P2 = new RRadioButton("P2", "variant2_time_P2");

	RRadioButton variant2_time_P3 = new RRadioButton("P3", "variant2_time_P3");

	RRadioButton variant2_time_P4 = new RRadioButton("P4", "variant2_time_P4");

	RRadioButton variant2_time_UnknownN = new RRadioButton("UnknownN", "variant2_time_UnknownN");

	RRadioButton variant2_time_C_Window = new RRadioButton("C-Window", "variant2_time_C_Window");

	RRadioButton variant2_time_D_Window = new RRadioButton("D-Window", "variant2_time_D_Window");

	RRadioButton variant2_time_E_Window = new RRadioButton("E-Window", "variant2_time_E_Window");

	RRadioButton variant2_time_S_Window = new RRadioButton("S-Window", "variant2_time_S_Window");

	RRadioButton variant2_time_E_D_Window = new RRadioButton("E,D-Window", "variant2_time_E_D_Window");

	RRadioButton variant2_time_Variant_Window = new RRadioButton("Variant Window", "variant2_time_Variant_Window");

	/**
	 * Variant II percentage fields for the % sub-tab, which uses a single column.
	 */
	RRadioButton variant2_percentual_A0 = new RRadioButton("A0", "variant2_percentual_A0");

	RRadioButton variant2_percentual_A1a = new RRadioButton("A1a", "variant2_percentual_A1a");

	RRadioButton variant2_percentual_A1b = new RRadioButton("A1b", "variant2_percentual_A1b");

	RRadioButton    variant2_percentual_SA1cIFCC = new RRadioButton("A1c or IFCC(*1)", "variant2_percentual_SA1cIFCC");

	RRadioButton    variant2_percentual_Ao      = new RRadioButton("A0", "variant2_percentual_Ao");

	RRadioButton    variant2_percentual_HbA2    = new RRadioButton("A2", "variant2_percentual_A2");

	RRadioButton    variant2_percentual_HbC     = new RRadioButton("C", "variant2_percentual_C");

	RRadioButton    variant2_percentual_HbD     = new RRadioButton("D", "variant2_percentual_D");

	RRadioButton    variant2_percentual_HbF     = new RRadioButton("F", "variant2_percentual_F");

	RRadioButton    variant2_percentual_HbS     = new RRadioButton("S", "variant2_percentual_S");

	RRadioButton    variant2_percentual_CHb     = new RRadioButton("CHb", "variant2_percentual_CHb");

	RRadioButton    variant2_percentual_LA1c    = new RRadioButton("LA1c", "variant2_percentual_LA1c");

	RRadioButton    variant2_percentual_total   = new RRadioButton("Total A1", "variant2_percentual_total");

	/**
	 * HLC-723 percentage fields, appended under the Variant II percentages.
	 */
	RRadioButton hlc723_percentual_h_fp = new RRadioButton("FP", "hlc723_percentual_h_fp");

	RRadioButton hlc723_percentual_h_v0 = new RRadioButton("H-V0", "hlc723_percentual_h_v0");

	RRadioButton hlc723_percentual_h_v1 = new RRadioButton("H-V1", "hlc723_percentual_h_v1");

	RRadioButton hlc723_percentual_h_v2 = new RRadioButton("H-V2", "hlc723_percentual_h_v2");


	/*
	 * Valores manuais
	 */
	RRadioButton manual_valor1 = new RRadioButton("Valor 1", "manual_valor1");

	/**
	 * Fifty generic manual value fields. jbInit lays them out as five columns of ten, so Valor n
	 * sits in column (n-1)/10 and row (n-1)%10; Valor 23, for example, is in column 2, row 2.
	 */
	RRadioButton manual_valor2 = new RRadioButton("Valor 2", "manual_valor2");

	RRadioButton manual_valor3 = new RRadioButton("Valor 3", "manual_valor3");

	RRadioButton manual_valor4 = new RRadioButton("Valor 4", "manual_valor4");

	RRadioButton manual_valor5 = new RRadioButton("Valor 5", "manual_valor5");

	RRadioButton manual_valor6 = new RRadioButton("Valor 6", "manual_valor6");

	RRadioButton manual_valor7 = new RRadioButton("Valor 7", "manual_valor7");

	RRadioButton manual_valor8 = new RRadioButton("Valor 8", "manual_valor8");

	RRadioButton manual_valor9 = new RRadioButton("Valor 9", "manual_valor9");

	RRadioButton manual_valor10 = new RRadioButton("Valor 10", "manual_valor10");

	RRadioButton manual_valor11 = new RRadioButton("Valor 11", "manual_valor11");

	RRadioButton manual_valor12 = new RRadioButton("Valor 12", "manual_valor12");

	RRadioButton manual_valor13 = new RRadioButton("Valor 13", "manual_valor13");

	RRadioButton manual_valor14 = new RRadioButton("Valor 14", "manual_valor14");

	RRadioButton manual_valor15 = new RRadioButton("Valor 15", "manual_valor15");

	RRadioButton manual_valor16 = new RRadioButton("Valor 16", "manual_valor16");

	RRadioButton manual_valor17 = new RRadioButton("Valor 17", "manual_valor17");

	RRadioButton manual_valor18 = new RRadioButton("Valor 18", "manual_valor18");

	RRadioButton manual_valor19 = new RRadioButton("Valor 19", "manual_valor19");

	RRadioButton manual_valor20 = new RRadioButton("Valor 20", "manual_valor20");

	RRadioButton manual_valor21 = new RRadioButton("Valor 21", "manual_valor21");

	RRadioButton manual_valor22 = new RRadioButton("Valor 22", "manual_valor22");

	RRadioButton manual_valor23 = new RRadioButton("Valor 23", "manual_valor23");

	RRadioButton manual_valor24 = new RRadioButton("Valor 24", "manual_valor24");

	RRadioButton manual_valor25 = new RRadioButton("Valor 25", "manual_valor25");

	RRadioButton manual_valor26 = new RRadioButton("Valor 26", "manual_valor26");

	RRadioButton manual_valor27 = new RRadioButton("Valor 27", "manual_valor27");

	RRadioButton manual_valor28 = new RRadioButton("Valor 28", "manual_valor28");

	RRadioButton manual_valor29 = new RRadioButton("Valor 29", "manual_valor29");

	RRadioButton manual_valor30 = new RRadioButton("Valor 30", "manual_valor30");

	RRadioButton manual_valor31 = new RRadioButton("Valor 31", "manual_valor31");

	RRadioButton manual_valor32 = new RRadioButton("Valor 32", "manual_valor32");

	RRadioButton manual_valor33 = new RRadioButton("Valor 33", "manual_valor33");

	RRadioButton manual_valor34 = new RRadioButton("Valor 34", "manual_valor34");

	RRadioButton manual_valor35 = new RRadioButton("Valor 35", "manual_valor35");

	RRadioButton manual_valor36 = new RRadioButton("Valor 36", "manual_valor36");

	RRadioButton manual_valor37 = new RRadioButton("Valor 37", "manual_valor37");

	RRadioButton manual_valor38 = new RRadioButton("Valor 38", "manual_valor38");

	RRadioButton manual_valor39 = new RRadioButton("Valor 39", "manual_valor39");

	RRadioButton manual_valor40 = new RRadioButton("Valor 40", "manual_valor40");

	RRadioButton manual_valor41 = new RRadioButton("Valor 41", "manual_valor41");

	RRadioButton manual_valor42 = new RRadioButton("Valor 42", "manual_valor42");

	RRadioButton manual_valor43 = new RRadioButton("Valor 43", "manual_valor43");

	RRadioButton manual_valor44 = new RRadioButton("Valor 44", "manual_valor44");

	RRadioButton manual_valor45 = new RRadioButton("Valor 45", "manual_valor45");

	RRadioButton manual_valor46 = new RRadioButton("Valor 46", "manual_valor46");

	RRadioButton manual_valor47 = new RRadioButton("Valor 47", "manual_valor47");

	RRadioButton manual_valor48 = new RRadioButton("Valor 48", "manual_valor48");

	RRadioButton manual_valor49 = new RRadioButton("Valor 49", "manual_valor49");

	RRadioButton manual_valor50 = new RRadioButton("Valor 50", "manual_valor50");

	/**
	 * ACL Elite fields, one per row on their tab.
	 */
	RRadioButton acl_time = new RRadioButton("Time", "acl_time");

	RRadioButton acl_ratio = new RRadioButton("Ratio", "acl_ratio");

	RRadioButton acl_inr = new RRadioButton("INR", "acl_inr");

	RRadioButton acl_activity = new RRadioButton("Activity", "acl_activity");

	RRadioButton acl_concentration = new RRadioButton("Concentration", "acl_concentration");

	/**
	 * Coagulation fields; most nomes are short ('time', 'ratio', 'inr').
	 */
	RRadioButton   coag_time                = new RRadioButton("Time", "time");

	RRadioButton coag_ratio 				= new RRadioButton("Ratio", "ratio");

	RRadioButton coag_inr 					= new RRadioButton("INR", "inr");

	/**
	 * Stores 'acl_activity', the same nome as acl_activity. That button joins grupo first, so
	 * reopening with this name selects the ACL Elite button instead of this one.
	 */
	RRadioButton coag_activity 				= new RRadioButton("Activity", "acl_activity");

	RRadioButton coag_concentration			= new RRadioButton("Concentration", "concentration");

	/**
	 * Activity/concentration percentage and derived fibrinogen fields, the last two rows of the
	 * Coagulação tab.
	 */
	RRadioButton coagAtividadeConcentracao 	= new RRadioButton("Percentagem da atividade/concentração", "ativiade_concentracao");

	RRadioButton coagFibrinogenioDerivado	= new RRadioButton("Fribrinogênio Derivado", "dFbg");



	/*
	 * Field for Alimentos
	 */
	DefaultListModel<String> modeloListAlimentos = new DefaultListModel<String>();

	/**
	 * List models for the Genarrayt food names and the EuroLine entries. A selection in either
	 * list outranks any radio button in getCampoSelecionado.
	 */
	DefaultListModel<String> modeloListEuroLine = new DefaultListModel<String>();

	/**
	 * Filled from Exame constants by montaPanelGenarrayt and montaPanelEuroScan. Their selected
	 * strings are returned directly, with no child-exam or order suffix.
	 */
	JList<String> alimentos = new JList<String>(modeloListAlimentos);

	JList<String> euroLine = new JList<String>(modeloListEuroLine);

	/**
	 * Scroll panes that become the visible containers of the two lists.
	 */
	JScrollPane scrollBar = new JScrollPane(alimentos);

	JScrollPane scrollBarEuroLine = new JScrollPane(euroLine);

	/**
	 * Wraps urinaPanel; this scroll pane, not the panel, is what jbInit adds as the Urina tab.
	 */
	JScrollPane scrollUrina = new JScrollPane(urinaPanel);


	/**
	 * Spreadsheet result fields, mostly element symbols; 'Na' and 'K' are shared with the
	 * Eletrólitos tab, which wins on reselect.
	 */
	RRadioButton planilhaResultado_NA = new RRadioButton("Na", "Na");

	RRadioButton planilhaResultado_MG = new RRadioButton("Mg", "Mg");

	RRadioButton planilhaResultado_AL = new RRadioButton("Al", "Al");

	RRadioButton planilhaResultado_P = new RRadioButton("P", "P");

	RRadioButton planilhaResultado_S = new RRadioButton("S", "S");

	RRadioButton planilhaResultado_K = new RRadioButton("K", "K");

	RRadioButton planilhaResultado_CA = new RRadioButton("Ca", "Ca");

	RRadioButton planilhaResultado_TI = new RRadioButton("Ti", "Ti");

	RRadioButton planilhaResultado_FE = new RRadioButton("Fe", "Fe");

	RRadioButton planilhaResultado_NI = new RRadioButton("Ni", "Ni");

	RRadioButton planilhaResultado_CU = new RRadioButton("Cu", "Cu");

	RRadioButton planilhaResultado_ZN = new RRadioButton("Zn", "Zn");

	RRadioButton planilhaResultado_SR = new RRadioButton("Sr", "Sr");

	RRadioButton planilhaResultado_SN = new RRadioButton("Sn", "Sn");

	RRadioButton planilhaResultado_BA = new RRadioButton("Ba", "Ba");

	RRadioButton planilhaResultado_PB = new RRadioButton("Pb", "Pb");

	RRadioButton planilhaResultado_BI = new RRadioButton("Bi", "Bi");

	RRadioButton planilhaResultado_U = new RRadioButton("U", "U");

	RRadioButton planilhaResultado_LI = new RRadioButton("Li", "Li");

	RRadioButton planilhaResultado_BE = new RRadioButton("Be", "Be");

	RRadioButton planilhaResultado_B = new RRadioButton("B", "B");

	RRadioButton planilhaResultado_CR = new RRadioButton("Cr", "Cr");

	RRadioButton planilhaResultado_MN = new RRadioButton("Mn", "Mn");

	RRadioButton planilhaResultado_CO = new RRadioButton("Co", "Co");

	RRadioButton planilhaResultado_GE = new RRadioButton("Ge", "Ge");

	RRadioButton planilhaResultado_AS = new RRadioButton("As", "As");

	RRadioButton planilhaResultado_SE = new RRadioButton("Se", "Se");

	RRadioButton planilhaResultado_ZR = new RRadioButton("Zr", "Zr");

	RRadioButton planilhaResultado_AG = new RRadioButton("Ag", "Ag");

	RRadioButton planilhaResultado_CD = new RRadioButton("Cd", "Cd");

	RRadioButton planilhaResultado_SB = new RRadioButton("Sb", "Sb");

	RRadioButton planilhaResultado_TL = new RRadioButton("Tl", "Tl");

	RRadioButton planilhaResultado_HG = new RRadioButton("Hg", "Hg");

	RRadioButton planilhaResultado_TE = new RRadioButton("Te", "Te");

	RRadioButton planilhaResultado_W = new RRadioButton("W", "W");

	RRadioButton planilhaResultado_V = new RRadioButton("V", "V");

	RRadioButton planilhaResultado_MO = new RRadioButton("Mo", "Mo");

	RRadioButton planilhaResultado_RB = new RRadioButton("Rb", "Rb");

	RRadioButton planilhaResultado_FLUORETO = new RRadioButton("Fluoreto", "Fluoreto");

	RRadioButton planilhaResultado_SI = new RRadioButton("Si", "Si");

	RRadioButton planilhaResultado_DUREZA = new RRadioButton("Dureza", "Dureza");

	RRadioButton planilhaResultado_SULFATO = new RRadioButton("Sulfato", "Sulfato");

	RRadioButton planilhaResultado_CLORETO = new RRadioButton("Cloreto", "Cloreto");

	RRadioButton planilhaResultado_PRAL = new RRadioButton("PRAL", "PRAL");


	/**
	 * Order entry for the Medicamentos sub-tab, configured with TTextField.INTEIRO. Its text
	 * becomes the '-order' suffix when the selected button is on that sub-tab.
	 */
	TTextField textOrdemNome = new TTextField(5,TTextField.INTEIRO);

	/**
	 * Built by ComponenteFactory with the text 'Ordem:' and linked to textOrdemNome;
	 * adicionaAbaMicrosScan puts both in the same grid cell.
	 */
	JLabel labelOrdemNome  = ComponenteFactory.novoJLabel("Ordem:",(char)0, null, textOrdemNome);


	/**
	 * Fifty drug-name fields. Each nome starts with 'farmaco', which makes trataCamposAutoScan
	 * strip and apply a '-order' suffix when reselecting.
	 */
	RRadioButton farmacoNome01 = new RRadioButton("Fármaco nome 01", "farmacoNome01");

	RRadioButton farmacoNome02 = new RRadioButton("Fármaco nome 02", "farmacoNome02");

	RRadioButton farmacoNome03 = new RRadioButton("Fármaco nome 03", "farmacoNome03");

	RRadioButton farmacoNome04 = new RRadioButton("Fármaco nome 04", "farmacoNome04");

	RRadioButton farmacoNome05 = new RRadioButton("Fármaco nome 05", "farmacoNome05");

	RRadioButton farmacoNome06 = new RRadioButton("Fármaco nome 06", "farmacoNome06");

	RRadioButton farmacoNome07 = new RRadioButton("Fármaco nome 07", "farmacoNome07");

	RRadioButton farmacoNome08 = new RRadioButton("Fármaco nome 08", "farmacoNome08");

	RRadioButton farmacoNome09 = new RRadioButton("Fármaco nome 09", "farmacoNome09");

	RRadioButton farmacoNome10 = new RRadioButton("Fármaco nome 10", "farmacoNome10");

	RRadioButton farmacoNome11 = new RRadioButton("Fármaco nome 11", "farmacoNome11");

	RRadioButton farmacoNome12 = new RRadioButton("Fármaco nome 12", "farmacoNome12");

	RRadioButton farmacoNome13 = new RRadioButton("Fármaco nome 13", "farmacoNome13");

	RRadioButton farmacoNome14 = new RRadioButton("Fármaco nome 14", "farmacoNome14");

	RRadioButton farmacoNome15 = new RRadioButton("Fármaco nome 15", "farmacoNome15");

	RRadioButton farmacoNome16 = new RRadioButton("Fármaco nome 16", "farmacoNome16");

	RRadioButton farmacoNome17 = new RRadioButton("Fármaco nome 17", "farmacoNome17");

	RRadioButton farmacoNome18 = new RRadioButton("Fármaco nome 18", "farmacoNome18");

	RRadioButton farmacoNome19 = new RRadioButton("Fármaco nome 19", "farmacoNome19");

	RRadioButton farmacoNome20 = new RRadioButton("Fármaco nome 20", "farmacoNome20");

	RRadioButton farmacoNome21 = new RRadioButton("Fármaco nome 21", "farmacoNome21");

	RRadioButton farmacoNome22 = new RRadioButton("Fármaco nome 22", "farmacoNome22");

	RRadioButton farmacoNome23 = new RRadioButton("Fármaco nome 23", "farmacoNome23");

	RRadioButton farmacoNome24 = new RRadioButton("Fármaco nome 24", "farmacoNome24");

	RRadioButton farmacoNome25 = new RRadioButton("Fármaco nome 25", "farmacoNome25");

	RRadioButton farmacoNome26 = new RRadioButton("Fármaco nome 26", "farmacoNome26");

	RRadioButton farmacoNome27 = new RRadioButton("Fármaco nome 27", "farmacoNome27");

	RRadioButton farmacoNome28 = new RRadioButton("Fármaco nome 28", "farmacoNome28");

	RRadioButton farmacoNome29 = new RRadioButton("Fármaco nome 29", "farmacoNome29");

	RRadioButton farmacoNome30 = new RRadioButton("Fármaco nome 30", "farmacoNome30");

	RRadioButton farmacoNome31 = new RRadioButton("Fármaco nome 31", "farmacoNome31");

	RRadioButton farmacoNome32 = new RRadioButton("Fármaco nome 32", "farmacoNome32");

	RRadioButton farmacoNome33 = new RRadioButton("Fármaco nome 33", "farmacoNome33");

	RRadioButton farmacoNome34 = new RRadioButton("Fármaco nome 34", "farmacoNome34");

	RRadioButton farmacoNome35 = new RRadioButton("Fármaco nome 35", "farmacoNome35");

	RRadioButton farmacoNome36 = new RRadioButton("Fármaco nome 36", "farmacoNome36");

	RRadioButton farmacoNome37 = new RRadioButton("Fármaco nome 37", "farmacoNome37");

	RRadioButton farmacoNome38 = new RRadioButton("Fármaco nome 38", "farmacoNome38");

	RRadioButton farmacoNome39 = new RRadioButton("Fármaco nome 39", "farmacoNome39");

	RRadioButton farmacoNome40 = new RRadioButton("Fármaco nome 40", "farmacoNome40");

	RRadioButton farmacoNome41 = new RRadioButton("Fármaco nome 41", "farmacoNome41");

	RRadioButton farmacoNome42 = new RRadioButton("Fármaco nome 42", "farmacoNome42");

	RRadioButton farmacoNome43 = new RRadioButton("Fármaco nome 43", "farmacoNome43");

	RRadioButton farmacoNome44 = new RRadioButton("Fármaco nome 44", "farmacoNome44");

	RRadioButton farmacoNome45 = new RRadioButton("Fármaco nome 45", "farmacoNome45");

	RRadioButton farmacoNome46 = new RRadioButton("Fármaco nome 46", "farmacoNome46");

	RRadioButton farmacoNome47 = new RRadioButton("Fármaco nome 47", "farmacoNome47");


	RRadioButton farmacoNome48 = new RRadioButton("Fármaco nome 48", "farmacoNome48");

	RRadioButton farmacoNome49 = new RRadioButton("Fármaco nome 49", "farmacoNome49");

	RRadioButton farmacoNome50 = new RRadioButton("Fármaco nome 50", "farmacoNome50");

	/**
	 * Order entry for the first Resultado sub-tab, which holds the drug value fields; same role as
	 * textOrdemNome.
	 */
	TTextField textOrdemVlr = new TTextField(5, TTextField.INTEIRO);

	JLabel labelOrdemVlr = ComponenteFactory.novoJLabel("Ordem:", (char) 0, null, textOrdemVlr);

	/**
	 * Drug value fields, fifty in all, laid out by adicionaAbaMicrosScan in columns of 17, 17 and
	 * 16.
	 */
	RRadioButton farmacoVlr01 = new RRadioButton("Farmáco Valor 01", "farmacoVlr01");

	RRadioButton farmacoVlr02 = new RRadioButton("Farmáco Valor 02", "farmacoVlr02");

	RRadioButton farmacoVlr03 = new RRadioButton("Farmáco Valor 03", "farmacoVlr03");

	RRadioButton farmacoVlr04 = new RRadioButton("Farmáco Valor 04", "farmacoVlr04");

	RRadioButton farmacoVlr05 = new RRadioButton("Farmáco Valor 05", "farmacoVlr05");

	RRadioButton farmacoVlr06 = new RRadioButton("Farmáco Valor 06", "farmacoVlr06");

	RRadioButton farmacoVlr07 = new RRadioButton("Farmáco Valor 07", "farmacoVlr07");

	RRadioButton farmacoVlr08 = new RRadioButton("Farmáco Valor 08", "farmacoVlr08");

	RRadioButton farmacoVlr09 = new RRadioButton("Farmáco Valor 09", "farmacoVlr09");

	RRadioButton farmacoVlr10 = new RRadioButton("Farmáco Valor 10", "farmacoVlr10");

	RRadioButton farmacoVlr11 = new RRadioButton("Farmáco Valor 11", "farmacoVlr11");

	RRadioButton farmacoVlr12 = new RRadioButton("Farmáco Valor 12", "farmacoVlr12");

	RRadioButton farmacoVlr13 = new RRadioButton("Farmáco Valor 13", "farmacoVlr13");

	RRadioButton farmacoVlr14 = new RRadioButton("Farmáco Valor 14", "farmacoVlr14");

	RRadioButton farmacoVlr15 = new RRadioButton("Farmáco Valor 15", "farmacoVlr15");

	RRadioButton farmacoVlr16 = new RRadioButton("Farmáco Valor 16", "farmacoVlr16");

	RRadioButton farmacoVlr17 = new RRadioButton("Farmáco Valor 17", "farmacoVlr17");

	RRadioButton farmacoVlr18 = new RRadioButton("Farmáco Valor 18", "farmacoVlr18");

	RRadioButton farmacoVlr19 = new RRadioButton("Farmáco Valor 19", "farmacoVlr19");

	RRadioButton farmacoVlr20 = new RRadioButton("Farmáco Valor 20", "farmacoVlr20");

	RRadioButton farmacoVlr21 = new RRadioButton("Farmáco Valor 21", "farmacoVlr21");

	RRadioButton farmacoVlr22 = new RRadioButton("Farmáco Valor 22", "farmacoVlr22");

	RRadioButton farmacoVlr23 = new RRadioButton("Farmáco Valor 23", "farmacoVlr23");

	RRadioButton farmacoVlr24 = new RRadioButton("Farmáco Valor 24", "farmacoVlr24");

	RRadioButton farmacoVlr25 = new RRadioButton("Farmáco Valor 25", "farmacoVlr25");

	RRadioButton farmacoVlr26 = new RRadioButton("Farmáco Valor 26", "farmacoVlr26");

	RRadioButton farmacoVlr27 = new RRadioButton("Farmáco Valor 27", "farmacoVlr27");

	RRadioButton farmacoVlr28 = new RRadioButton("Farmáco Valor 28", "farmacoVlr28");

	RRadioButton farmacoVlr29 = new RRadioButton("Farmáco Valor 29", "farmacoVlr29");

	RRadioButton farmacoVlr30 = new RRadioButton("Farmáco Valor 30", "farmacoVlr30");

	RRadioButton farmacoVlr31 = new RRadioButton("Farmáco Valor 31", "farmacoVlr31");

	RRadioButton farmacoVlr32 = new RRadioButton("Farmáco Valor 32", "farmacoVlr32");

	RRadioButton farmacoVlr33 = new RRadioButton("Farmáco Valor 33", "farmacoVlr33");

	RRadioButton farmacoVlr34 = new RRadioButton("Farmáco Valor 34", "farmacoVlr34");

	RRadioButton farmacoVlr35 = new RRadioButton("Farmáco Valor 35", "farmacoVlr35");

	RRadioButton farmacoVlr36 = new RRadioButton("Farmáco Valor 36", "farmacoVlr36");

	RRadioButton farmacoVlr37 = new RRadioButton("Farmáco Valor 37", "farmacoVlr37");

	RRadioButton farmacoVlr38 = new RRadioButton("Farmáco Valor 38", "farmacoVlr38");

	RRadioButton farmacoVlr39 = new RRadioButton("Farmáco Valor 39", "farmacoVlr39");

	RRadioButton farmacoVlr40 = new RRadioButton("Farmáco Valor 40", "farmacoVlr40");

	RRadioButton farmacoVlr41 = new RRadioButton("Farmáco Valor 41", "farmacoVlr41");

	RRadioButton farmacoVlr42 = new RRadioButton("Farmáco Valor 42", "farmacoVlr42");

	RRadioButton farmacoVlr43 = new RRadioButton("Farmáco Valor 43", "farmacoVlr43");

	RRadioButton farmacoVlr44 = new RRadioButton("Farmáco Valor 44", "farmacoVlr44");

	RRadioButton farmacoVlr45 = new RRadioButton("Farmáco Valor 45", "farmacoVlr45");

	RRadioButton farmacoVlr46 = new RRadioButton("Farmáco Valor 46", "farmacoVlr46");

	RRadioButton farmacoVlr47 = new RRadioButton("Farmáco Valor 47", "farmacoVlr47");

	RRadioButton farmacoVlr48 = new RRadioButton("Farmáco Valor 48", "farmacoVlr48");

	RRadioButton farmacoVlr49 = new RRadioButton("Farmáco Valor 49", "farmacoVlr49");

	RRadioButton farmacoVlr50 = new RRadioButton("Farmáco Valor 50", "farmacoVlr50");

	/**
	 * Order entry for the Interpretação sub-tab.
	 */
	TTextField textOrdemInterpretacao = new TTextField(5, TTextField.INTEIRO);

	JLabel labelOrdemInterpretacao = ComponenteFactory.novoJLabel("Ordem:", (char) 0, null, textOrdemInterpretacao);

	/**
	 * Interpretation fields with the 'farmaco' prefix, so they get the same order handling on
	 * reselect.
	 */
	RRadioButton farmacoInterpretacao01 = new RRadioButton("Farmáco Interpretacao 01", "farmacoInterpretacao01");

	RRadioButton farmacoInterpretacao02 = new RRadioButton("Farmáco Interpretacao 02", "farmacoInterpretacao02");

	RRadioButton farmacoInterpretacao03 = new RRadioButton("Farmáco Interpretacao 03", "farmacoInterpretacao03");

	RRadioButton farmacoInterpretacao04 = new RRadioButton("Farmáco Interpretacao 04", "farmacoInterpretacao04");

	RRadioButton farmacoInterpretacao05 = new RRadioButton("Farmáco Interpretacao 05", "farmacoInterpretacao05");

	RRadioButton farmacoInterpretacao06 = new RRadioButton("Farmáco Interpretacao 06", "farmacoInterpretacao06");

	RRadioButton farmacoInterpretacao07 = new RRadioButton("Farmáco Interpretacao 07", "farmacoInterpretacao07");

	RRadioButton farmacoInterpretacao08 = new RRadioButton("Farmáco Interpretacao 08", "farmacoInterpretacao08");

	RRadioButton farmacoInterpretacao09 = new RRadioButton("Farmáco Interpretacao 09", "farmacoInterpretacao09");

	RRadioButton farmacoInterpretacao10 = new RRadioButton("Farmáco Interpretacao 10", "farmacoInterpretacao10");

	RRadioButton farmacoInterpretacao11 = new RRadioButton("Farmáco Interpretacao 11", "farmacoInterpretacao11");

	RRadioButton farmacoInterpretacao12 = new RRadioButton("Farmáco Interpretacao 12", "farmacoInterpretacao12");

	RRadioButton farmacoInterpretacao13 = new RRadioButton("Farmáco Interpretacao 13", "farmacoInterpretacao13");

	RRadioButton farmacoInterpretacao14 = new RRadioButton("Farmáco Interpretacao 14", "farmacoInterpretacao14");

	RRadioButton farmacoInterpretacao15 = new RRadioButton("Farmáco Interpretacao 15", "farmacoInterpretacao15");

	RRadioButton farmacoInterpretacao16 = new RRadioButton("Farmáco Interpretacao 16", "farmacoInterpretacao16");

	RRadioButton farmacoInterpretacao17 = new RRadioButton("Farmáco Interpretacao 17", "farmacoInterpretacao17");

	RRadioButton farmacoInterpretacao18 = new RRadioButton("Farmáco Interpretacao 18", "farmacoInterpretacao18");

	RRadioButton farmacoInterpretacao19 = new RRadioButton("Farmáco Interpretacao 19", "farmacoInterpretacao19");

	RRadioButton farmacoInterpretacao20 = new RRadioButton("Farmáco Interpretacao 20", "farmacoInterpretacao20");

	RRadioButton farmacoInterpretacao21 = new RRadioButton("Farmáco Interpretacao 21", "farmacoInterpretacao21");

	RRadioButton farmacoInterpretacao22 = new RRadioButton("Farmáco Interpretacao 22", "farmacoInterpretacao22");

	RRadioButton farmacoInterpretacao23 = new RRadioButton("Farmáco Interpretacao 23", "farmacoInterpretacao23");

	RRadioButton farmacoInterpretacao24 = new RRadioButton("Farmáco Interpretacao 24", "farmacoInterpretacao24");

	RRadioButton farmacoInterpretacao25 = new RRadioButton("Farmáco Interpretacao 25", "farmacoInterpretacao25");

	RRadioButton farmacoInterpretacao26 = new RRadioButton("Farmáco Interpretacao 26", "farmacoInterpretacao26");

	RRadioButton farmacoInterpretacao27 = new RRadioButton("Farmáco Interpretacao 27", "farmacoInterpretacao27");

	RRadioButton farmacoInterpretacao28 = new RRadioButton("Farmáco Interpretacao 28", "farmacoInterpretacao28");

	RRadioButton farmacoInterpretacao29 = new RRadioButton("Farmáco Interpretacao 29", "farmacoInterpretacao29");

	RRadioButton farmacoInterpretacao30 = new RRadioButton("Farmáco Interpretacao 30", "farmacoInterpretacao30");

	RRadioButton farmacoInterpretacao31 = new RRadioButton("Farmáco Interpretacao 31", "farmacoInterpretacao31");

	RRadioButton farmacoInterpretacao32 = new RRadioButton("Farmáco Interpretacao 32", "farmacoInterpretacao32");

	RRadioButton farmacoInterpretacao33 = new RRadioButton("Farmáco Interpretacao 33", "farmacoInterpretacao33");

	RRadioButton farmacoInterpretacao34 = new RRadioButton("Farmáco Interpretacao 34", "farmacoInterpretacao34");

	RRadioButton farmacoInterpretacao35 = new RRadioButton("Farmáco Interpretacao 35", "farmacoInterpretacao35");

	RRadioButton farmacoInterpretacao36 = new RRadioButton("Farmáco Interpretacao 36", "farmacoInterpretacao36");

	RRadioButton farmacoInterpretacao37 = new RRadioButton("Farmáco Interpretacao 37", "farmacoInterpretacao37");

	RRadioButton farmacoInterpretacao38 = new RRadioButton("Farmáco Interpretacao 38", "farmacoInterpretacao38");

	RRadioButton farmacoInterpretacao39 = new RRadioButton("Farmáco Interpretacao 39", "farmacoInterpretacao39");

	RRadioButton farmacoInterpretacao40 = new RRadioButton("Farmáco Interpretacao 40", "farmacoInterpretacao40");

	RRadioButton farmacoInterpretacao41 = new RRadioButton("Farmáco Interpretacao 41", "farmacoInterpretacao41");

	RRadioButton farmacoInterpretacao42 = new RRadioButton("Farmáco Interpretacao 42", "farmacoInterpretacao42");

	RRadioButton farmacoInterpretacao43 = new RRadioButton("Farmáco Interpretacao 43", "farmacoInterpretacao43");

	RRadioButton farmacoInterpretacao44 = new RRadioButton("Farmáco Interpretacao 44", "farmacoInterpretacao44");

	RRadioButton farmacoInterpretacao45 = new RRadioButton("Farmáco Interpretacao 45", "farmacoInterpretacao45");

	RRadioButton farmacoInterpretacao46 = new RRadioButton("Farmáco Interpretacao 46", "farmacoInterpretacao46");

	RRadioButton farmacoInterpretacao47 = new RRadioButton("Farmáco Interpretacao 47", "farmacoInterpretacao47");

	RRadioButton farmacoInterpretacao48 = new RRadioButton("Farmáco Interpretacao 48", "farmacoInterpretacao48");

	RRadioButton farmacoInterpretacao49 = new RRadioButton("Farmáco Interpretacao 49", "farmacoInterpretacao49");

	RRadioButton farmacoInterpretacao50 = new RRadioButton("Farmáco Interpretacao 50", "farmacoInterpretacao50");

	/**
	 * Order entry for the Systemic sub-tab.
	 */
	TTextField textOrdemSystemic = new TTextField(5, TTextField.INTEIRO);

	JLabel labelOrdemSystemic = ComponenteFactory.novoJLabel("Ordem:", (char) 0, null, textOrdemSystemic);

	/**
	 * Systemic fields. Like the other MicroScan groups there are fifty, and adicionaAbaMicrosScan
	 * needs at least 34.
	 */
	RRadioButton farmacoSystemic01 = new RRadioButton("Farmáco Systemic01", "farmacoSystemic01");

	RRadioButton farmacoSystemic02 = new RRadioButton("Farmáco Systemic02", "farmacoSystemic02");

	RRadioButton farmacoSystemic03 = new RRadioButton("Farmáco Systemic03", "farmacoSystemic03");

	RRadioButton farmacoSystemic04 = new RRadioButton("Farmáco Systemic04", "farmacoSystemic04");

	RRadioButton farmacoSystemic05 = new RRadioButton("Farmáco Systemic05", "farmacoSystemic05");

	RRadioButton farmacoSystemic06 = new RRadioButton("Farmáco Systemic06", "farmacoSystemic06");

	RRadioButton farmacoSystemic07 = new RRadioButton("Farmáco Systemic07", "farmacoSystemic07");

	RRadioButton farmacoSystemic08 = new RRadioButton("Farmáco Systemic08", "farmacoSystemic08");

	RRadioButton farmacoSystemic09 = new RRadioButton("Farmáco Systemic09", "farmacoSystemic09");

	RRadioButton farmacoSystemic10 = new RRadioButton("Farmáco Systemic10", "farmacoSystemic10");

	RRadioButton farmacoSystemic11 = new RRadioButton("Farmáco Systemic11", "farmacoSystemic11");

	RRadioButton farmacoSystemic12 = new RRadioButton("Farmáco Systemic12", "farmacoSystemic12");

	RRadioButton farmacoSystemic13 = new RRadioButton("Farmáco Systemic13", "farmacoSystemic13");

	RRadioButton farmacoSystemic14 = new RRadioButton("Farmáco Systemic14", "farmacoSystemic14");

	RRadioButton farmacoSystemic15 = new RRadioButton("Farmáco Systemic15", "farmacoSystemic15");

	RRadioButton farmacoSystemic16 = new RRadioButton("Farmáco Systemic16", "farmacoSystemic16");

	RRadioButton farmacoSystemic17 = new RRadioButton("Farmáco Systemic17", "farmacoSystemic17");

	RRadioButton farmacoSystemic18 = new RRadioButton("Farmáco Systemic18", "farmacoSystemic18");

	RRadioButton farmacoSystemic19 = new RRadioButton("Farmáco Systemic19", "farmacoSystemic19");

	RRadioButton farmacoSystemic20 = new RRadioButton("Farmáco Systemic20", "farmacoSystemic20");

	RRadioButton farmacoSystemic21 = new RRadioButton("Farmáco Systemic21", "farmacoSystemic21");

	RRadioButton farmacoSystemic22 = new RRadioButton("Farmáco Systemic22", "farmacoSystemic22");

	RRadioButton farmacoSystemic23 = new RRadioButton("Farmáco Systemic23", "farmacoSystemic23");

	RRadioButton farmacoSystemic24 = new RRadioButton("Farmáco Systemic24", "farmacoSystemic24");

	RRadioButton farmacoSystemic25 = new RRadioButton("Farmáco Systemic25", "farmacoSystemic25");

	RRadioButton farmacoSystemic26 = new RRadioButton("Farmáco Systemic26", "farmacoSystemic26");

	RRadioButton farmacoSystemic27 = new RRadioButton("Farmáco Systemic27", "farmacoSystemic27");

	RRadioButton farmacoSystemic28 = new RRadioButton("Farmáco Systemic28", "farmacoSystemic28");

	RRadioButton farmacoSystemic29 = new RRadioButton("Farmáco Systemic29", "farmacoSystemic29");

	RRadioButton farmacoSystemic30 = new RRadioButton("Farmáco Systemic30", "farmacoSystemic30");

	RRadioButton farmacoSystemic31 = new RRadioButton("Farmáco Systemic31", "farmacoSystemic31");

	RRadioButton farmacoSystemic32 = new RRadioButton("Farmáco Systemic32", "farmacoSystemic32");

	RRadioButton farmacoSystemic33 = new RRadioButton("Farmáco Systemic33", "farmacoSystemic33");

	RRadioButton farmacoSystemic34 = new RRadioButton("Farmáco Systemic34", "farmacoSystemic34");

	RRadioButton farmacoSystemic35 = new RRadioButton("Farmáco Systemic35", "farmacoSystemic35");

	RRadioButton farmacoSystemic36 = new RRadioButton("Farmáco Systemic36", "farmacoSystemic36");

	RRadioButton farmacoSystemic37 = new RRadioButton("Farmáco Systemic37", "farmacoSystemic37");

	RRadioButton farmacoSystemic38 = new RRadioButton("Farmáco Systemic38", "farmacoSystemic38");

	RRadioButton farmacoSystemic39 = new RRadioButton("Farmáco Systemic39", "farmacoSystemic39");

	RRadioButton farmacoSystemic40 = new RRadioButton("Farmáco Systemic40", "farmacoSystemic40");

	RRadioButton farmacoSystemic41 = new RRadioButton("Farmáco Systemic41", "farmacoSystemic41");

	RRadioButton farmacoSystemic42 = new RRadioButton("Farmáco Systemic42", "farmacoSystemic42");

	RRadioButton farmacoSystemic43 = new RRadioButton("Farmáco Systemic43", "farmacoSystemic43");

	RRadioButton farmacoSystemic44 = new RRadioButton("Farmáco Systemic44", "farmacoSystemic44");

	RRadioButton farmacoSystemic45 = new RRadioButton("Farmáco Systemic45", "farmacoSystemic45");

	RRadioButton farmacoSystemic46 = new RRadioButton("Farmáco Systemic46", "farmacoSystemic46");

	RRadioButton farmacoSystemic47 = new RRadioButton("Farmáco Systemic47", "farmacoSystemic47");

	RRadioButton farmacoSystemic48 = new RRadioButton("Farmáco Systemic48", "farmacoSystemic48");

	RRadioButton farmacoSystemic49 = new RRadioButton("Farmáco Systemic49", "farmacoSystemic49");

	RRadioButton farmacoSystemic50 = new RRadioButton("Farmáco Systemic50", "farmacoSystemic50");

	/**
	 * Order entry for the Urine sub-tab.
	 */
	TTextField textOrdemUrine = new TTextField(5, TTextField.INTEIRO);

	JLabel labelOrdemUrine = ComponenteFactory.novoJLabel("Ordem:", (char) 0, null, textOrdemUrine);

	/**
	 * Urine MicroScan fields, also 'farmaco'-prefixed.
	 */
	RRadioButton farmacoUrine01 = new RRadioButton("Farmáco Urine01", "farmacoUrine01");

	RRadioButton farmacoUrine02 = new RRadioButton("Farmáco Urine02", "farmacoUrine02");

	RRadioButton farmacoUrine03 = new RRadioButton("Farmáco Urine03", "farmacoUrine03");

	RRadioButton farmacoUrine04 = new RRadioButton("Farmáco Urine04", "farmacoUrine04");

	RRadioButton farmacoUrine05 = new RRadioButton("Farmáco Urine05", "farmacoUrine05");


	RRadioButton farmacoUrine06 = new RRadioButton("Farmáco Urine06","farmacoUrine06");

	RRadioButton farmacoUrine07 = new RRadioButton("Farmáco Urine07","farmacoUrine07");

	RRadioButton farmacoUrine08 = new RRadioButton("Farmáco Urine08","farmacoUrine08");

	RRadioButton farmacoUrine09 = new RRadioButton("Farmáco Urine09","farmacoUrine09");

	RRadioButton farmacoUrine10 = new RRadioButton("Farmáco Urine10","farmacoUrine10");

	RRadioButton farmacoUrine11 = new RRadioButton("Farmáco Urine11","farmacoUrine11");

	RRadioButton farmacoUrine12 = new RRadioButton("Farmáco Urine12","farmacoUrine12");

	RRadioButton farmacoUrine13 = new RRadioButton("Farmáco Urine13","farmacoUrine13");

	RRadioButton farmacoUrine14 = new RRadioButton("Farmáco Urine14","farmacoUrine14");

	RRadioButton farmacoUrine15 = new RRadioButton("Farmáco Urine15","farmacoUrine15");


	RRadioButton farmacoUrine16 = new RRadioButton("Farmáco Urine16","farmacoUrine16");

	RRadioButton farmacoUrine17 = new RRadioButton("Farmáco Urine17","farmacoUrine17");

	RRadioButton farmacoUrine18 = new RRadioButton("Farmáco Urine18","farmacoUrine18");

	RRadioButton farmacoUrine19 = new RRadioButton("Farmáco Urine19","farmacoUrine19");

	RRadioButton farmacoUrine20 = new RRadioButton("Farmáco Urine20","farmacoUrine20");

	RRadioButton farmacoUrine21 = new RRadioButton("Farmáco Urine21","farmacoUrine21");

	RRadioButton farmacoUrine22 = new RRadioButton("Farmáco Urine22","farmacoUrine22");

	RRadioButton farmacoUrine23 = new RRadioButton("Farmáco Urine23","farmacoUrine23");

	RRadioButton farmacoUrine24 = new RRadioButton("Farmáco Urine24","farmacoUrine24");

	RRadioButton farmacoUrine25 = new RRadioButton("Farmáco Urine25","farmacoUrine25");


	RRadioButton farmacoUrine26 = new RRadioButton("Farmáco Urine26","farmacoUrine26");

	RRadioButton farmacoUrine27 = new RRadioButton("Farmáco Urine27","farmacoUrine27");

	RRadioButton farmacoUrine28 = new RRadioButton("Farmáco Urine28","farmacoUrine28");

	RRadioButton farmacoUrine29 = new RRadioButton("Farmáco Urine29","farmacoUrine29");

	RRadioButton farmacoUrine30 = new RRadioButton("Farmáco Urine30","farmacoUrine30");

	RRadioButton farmacoUrine31 = new RRadioButton("Farmáco Urine31","farmacoUrine31");

	RRadioButton farmacoUrine32 = new RRadioButton("Farmáco Urine32","farmacoUrine32");

	RRadioButton farmacoUrine33 = new RRadioButton("Farmáco Urine33","farmacoUrine33");

	RRadioButton farmacoUrine34 = new RRadioButton("Farmáco Urine34","farmacoUrine34");

	RRadioButton farmacoUrine35 = new RRadioButton("Farmáco Urine35","farmacoUrine35");


	RRadioButton farmacoUrine36 = new RRadioButton("Farmáco Urine36","farmacoUrine36");

	RRadioButton farmacoUrine37 = new RRadioButton("Farmáco Urine37","farmacoUrine37");

	RRadioButton farmacoUrine38 = new RRadioButton("Farmáco Urine38","farmacoUrine38");

	RRadioButton farmacoUrine39 = new RRadioButton("Farmáco Urine39","farmacoUrine39");

	RRadioButton farmacoUrine40 = new RRadioButton("Farmáco Urine40","farmacoUrine40");

	RRadioButton farmacoUrine41 = new RRadioButton("Farmáco Urine41","farmacoUrine41");

	RRadioButton farmacoUrine42 = new RRadioButton("Farmáco Urine42","farmacoUrine42");

	RRadioButton farmacoUrine43 = new RRadioButton("Farmáco Urine43","farmacoUrine43");

	RRadioButton farmacoUrine44 = new RRadioButton("Farmáco Urine44","farmacoUrine44");

	RRadioButton farmacoUrine45 = new RRadioButton("Farmáco Urine45","farmacoUrine45");


	RRadioButton farmacoUrine46 = new RRadioButton("Farmáco Urine46","farmacoUrine46");

	RRadioButton farmacoUrine47 = new RRadioButton("Farmáco Urine47","farmacoUrine47");

	RRadioButton farmacoUrine48 = new RRadioButton("Farmáco Urine48","farmacoUrine48");

	RRadioButton farmacoUrine49 = new RRadioButton("Farmáco Urine49","farmacoUrine49");

	RRadioButton farmacoUrine50 = new RRadioButton("Farmáco Urine50","farmacoUrine50");



	/**
	 * Order entry for the second Resultado sub-tab; montaPanelOrganismoa fixes its size to 240 by
	 * 23 pixels.
	 */
	TTextField textOrdemOrganism = new TTextField(5,TTextField.INTEIRO);

	/**
	 * Label for the organism order field, placed left of it on row 0 of the organism panel.
	 */
	JLabel labelOrdemOrganism = ComponenteFactory.novoJLabel("Ordem:",(char)0,null,textOrdemOrganism);


	/**
	 * Organism class field. Its nome starts with 'OrganismClass', the other prefix that
	 * trataCamposAutoScan treats as carrying an order suffix.
	 */
	RRadioButton organismClass = new RRadioButton("Resultado da classe do Organismo","OrganismClass");

	/**
	 * iCAP 6000 fields. Some nomes contain spaces ('Custom ID1', 'Run Time', 'Sample Type') and
	 * are stored with them.
	 */
	RRadioButton method = new RRadioButton("Method","Method");

	RRadioButton user_name = new RRadioButton("User Name","Username");

	RRadioButton comment = new RRadioButton("Comment","Comment");

	RRadioButton customID1 = new RRadioButton("Custom ID 1","Custom ID1");


	RRadioButton customID2 = new RRadioButton("Custom ID 2","Custom ID2");

	RRadioButton customID3 = new RRadioButton("Custom ID 3","Custom ID3");

	RRadioButton run_time = new RRadioButton("Run Time","Run Time");

	RRadioButton sample_type = new RRadioButton("Sample Type","Sample Type");

	RRadioButton mode = new RRadioButton("Mode","Mode");


	RRadioButton corr_factor = new RRadioButton("Corr Factor","CorrFactor");

	RRadioButton repeats = new RRadioButton("Repeats","Repeats");


	/**
	 * Vitek 2 fields. Each antimicrobial has a private label plus MIC, DIAM and CAT buttons whose
	 * nomes end in _Mic, _Diam and _Cat; montaPanelVitek2 stacks each set of four in one column.
	 */
	private JLabel lblAmicacina = new JLabel("Amicacina");

	private RRadioButton rbMicAmicacina = new RRadioButton("MIC","Amicacina_Mic");

	private RRadioButton rbDiamAmicacina = new RRadioButton("DIAM","Amicacina_Diam");

	private RRadioButton rbCatAmicacina = new RRadioButton("CAT","Amicacina_Cat");

	private JLabel lblAmpicilina = new JLabel("Ampicilina");

	private RRadioButton rbMicAmpicilina = new RRadioButton("MIC","Ampicilina_Mic");

	private RRadioButton rbDiamAmpicilina = new RRadioButton("DIAM","Ampicilina_Diam");

	private RRadioButton rbCatAmpicilina = new RRadioButton("CAT","Ampicilina_Cat");

	private JLabel lblAmpicilinaSulbactam = new JLabel("Ampicilina/Sulbactam   ");

	private RRadioButton rbMicAmpicilinaSulbactam = new RRadioButton("MIC","AmpicilinaSulBactam_Mic");

	private RRadioButton rbDiamAmpicilinaSulbactam = new RRadioButton("DIAM","AmpicilinaSulBactam_Diam");

	private RRadioButton rbCatAmpicilinaSulbactam = new RRadioButton("CAT","AmpicilinaSulBactam_Cat");

	private JLabel lblBLSE = new JLabel("BLSE");

	private RRadioButton rbMicBLSE = new RRadioButton("MIC","BLSE_Mic");

	private RRadioButton rbDiamBLSE = new RRadioButton("DIAM","BLSE_Diam");

	private RRadioButton rbCatBLSE = new RRadioButton("CAT","BLSE_Cat");

	private JLabel lblCefepima = new JLabel("Cefepima");

	private RRadioButton rbMicCefepima = new RRadioButton("MIC","Cefepima_Mic");

	private RRadioButton rbDiamCefepima = new RRadioButton("DIAM","Cefepima_Diam");

	private RRadioButton rbCatCefepima = new RRadioButton("CAT","Cefepima_Cat");

	private JLabel lblCefoxitina = new JLabel("Cefoxitina");

	private RRadioButton rbMicCefoxitina = new RRadioButton("MIC","Cefoxitina_Mic");

	private RRadioButton rbDiamCefoxitina = new RRadioButton("DIAM","Cefoxitina_Diam");

	private RRadioButton rbCatCefoxitina = new RRadioButton("CAT","Cefoxitina_Cat");

	private JLabel lblCeftazidima = new JLabel("Ceftazidima");

	private RRadioButton rbMicCeftazidima = new RRadioButton("MIC","Ceftazidima_Mic");

	private RRadioButton rbDiamCeftazidima = new RRadioButton("DIAM","Ceftazidima_Diam");

	private RRadioButton rbCatCeftazidima = new RRadioButton("CAT","Ceftazidima_Cat");

	private JLabel lblCefuroxima = new JLabel("Cefuroxima");

	private RRadioButton rbMicCefuroxima = new RRadioButton("MIC","Cefuroxima_Mic");

	private RRadioButton rbDiamCefuroxima = new RRadioButton("DIAM","Cefuroxima_Diam");

	private RRadioButton rbCatCefuroxima = new RRadioButton("CAT","Cefuroxima_Cat");

	private JLabel lblCeftriaxona = new JLabel("Ceftriaxona");

	private RRadioButton rbMicCeftriaxona = new RRadioButton("MIC","Ceftriaxona_Mic");

	private RRadioButton rbDiamCeftriaxona = new RRadioButton("DIAM","Ceftriaxona_Diam");

	private RRadioButton rbCatCeftriaxona = new RRadioButton("CAT","Ceftriaxona_Cat");

	private JLabel lblCiprofloxacina = new JLabel("Ciprofloxacina");

	private RRadioButton rbMicCiprofloxacina = new RRadioButton("MIC","Ciprofloxacina_Mic");

	private RRadioButton rbDiamCiprofloxacina = new RRadioButton("DIAM","Ciprofloxacina_Diam");

	private RRadioButton rbCatCiprofloxacina = new RRadioButton("CAT","Ciprofloxacina_Cat");

	private JLabel lblColistina = new JLabel("Colistina");

	private RRadioButton rbMicColistina = new RRadioButton("MIC","Colistina_Mic");

	private RRadioButton rbDiamColistina = new RRadioButton("DIAM","Colistina_Diam");

	private RRadioButton rbCatColistina = new RRadioButton("CAT","Colistina_Cat");

	private JLabel lblErtapenem = new JLabel("Ertapenem");

	private RRadioButton rbMicErtapenem = new RRadioButton("MIC","Ertapenem_Mic");

	private RRadioButton rbDiamErtapenem = new RRadioButton("DIAM","Ertapenem_Diam");

	private RRadioButton rbCatErtapenem = new RRadioButton("CAT","Ertapenem_Cat");

	private JLabel lblGentamicina = new JLabel("Gentamicina");

	private RRadioButton rbMicGentamicina = new RRadioButton("MIC","Gentamicina_Mic");

	private RRadioButton rbDiamGentamicina = new RRadioButton("DIAM","Gentamicina_Diam");

	private RRadioButton rbCatGentamicina = new RRadioButton("CAT","Gentamicina_Cat");

	private JLabel lblImipenem = new JLabel("Imipenem");

	private RRadioButton rbMicImipenem = new RRadioButton("MIC","Imipenem_Mic");

	private RRadioButton rbDiamImipenem = new RRadioButton("DIAM","Imipenem_Diam");

	private RRadioButton rbCatImipenem = new RRadioButton("CAT","Imipenem_Cat");

	private JLabel lblMeropenem = new JLabel("Meropenem");

	private RRadioButton rbMicMeropenem = new RRadioButton("MIC","Meropenem_Mic");

	private RRadioButton rbDiamMeropenem = new RRadioButton("DIAM","Meropenem_Diam");

	private RRadioButton rbCatMeropenem = new RRadioButton("CAT","Meropenem_Cat");

	private JLabel lblPiperacilinaTazobactam = new JLabel("Piperacilina/Tazobactam");

	private RRadioButton rbMicPiperacilinaTazobactam = new RRadioButton("MIC","PiperacilinaTazobactamMic_Mic");

	private RRadioButton rbDiamPiperacilinaTazobactam = new RRadioButton("DIAM","PiperacilinaTazobactam_Diam");

	private RRadioButton rbCatPiperacilinaTazobactam = new RRadioButton("CAT","PiperacilinaTazobactam_Cat");

	private JLabel lblTigeciclina = new JLabel("Tigeciclina");

	private RRadioButton rbMicTigeciclina = new RRadioButton("MIC","Tigeciclina_Mic");

	private RRadioButton rbDiamTigeciclina = new RRadioButton("DIAM","Tigeciclina_Diam");

	private RRadioButton rbCatTigeciclina = new RRadioButton("CAT","Tigeciclina_Cat");

	private JLabel lblBenzilpencilina = new JLabel("Benzilpencilina");

	private RRadioButton rbMicBenzilpencilina = new RRadioButton("MIC","Benzilpenicilina_Mic");

	private RRadioButton rbDiamBenzilpencilina = new RRadioButton("DIAM","Benzilpenicilina_Diam");

	private RRadioButton rbCatBenzilpencilina = new RRadioButton("CAT","Benzilpenicilina_Cat");

	private JLabel lblClindamicina = new JLabel("Clindamicina");

	private RRadioButton rbMicClindamicina = new RRadioButton("MIC","Clindamicina_Mic");

	private RRadioButton rbDiamClindamicina = new RRadioButton("DIAM","Clindamicina_Diam");

	private RRadioButton rbCatClindamicina = new RRadioButton("CAT","Clindamicina_Cat");

	private JLabel lblDaptomicina = new JLabel("Daptomicina");

	private RRadioButton rbMicDaptomicina = new RRadioButton("MIC","Daptomicina_Mic");

	private RRadioButton rbDiamDaptomicina = new RRadioButton("DIAM","Daptomicina_Diam");

	private RRadioButton rbCatDaptomicina = new RRadioButton("CAT","Daptomicina_Cat");

	private JLabel lblEritromicina = new JLabel("Eritromicina");

	private RRadioButton rbMicEritromicina = new RRadioButton("MIC","Eritromicina_Mic");

	private RRadioButton rbDiamEritromicina = new RRadioButton("DIAM","Eritromicina_Diam");

	private RRadioButton rbCatEritromicina = new RRadioButton("CAT","Eritromicina_Cat");

	private JLabel lblLevofloxacina = new JLabel("Levofloxacina");

	private RRadioButton rbMicLevofloxacina = new RRadioButton("MIC","Levofloxacina_Mic");

	private RRadioButton rbDiamLevofloxacina = new RRadioButton("DIAM","Levofloxacina_Diam");

	private RRadioButton rbCatLevofloxacina = new RRadioButton("CAT","Levofloxacina_Cat");

	private JLabel lblLinezolid = new JLabel("Linezolid");

	private RRadioButton rbMicLinezolid = new RRadioButton("MIC","Linezolid_Mic");

	private RRadioButton rbDiamLinezolid = new RRadioButton("DIAM","Linezolid_Diam");

	private RRadioButton rbCatLinezolid = new RRadioButton("CAT","Linezolid_Cat");

	private JLabel lblNitrofurantoina = new JLabel("Nitrofurantoina");

	private RRadioButton rbMicNitrofurantoina = new RRadioButton("MIC","Nitrofurantoina_Mic");

	private RRadioButton rbDiamNitrofurantoina = new RRadioButton("DIAM","Nitrofurantoina_Diam");

	private RRadioButton rbCatNitrofurantoina = new RRadioButton("CAT","Nitrofurantoina_Cat");

	private JLabel lblOxacilina = new JLabel("Oxacilina");

	private RRadioButton rbMicOxacilina = new RRadioButton("MIC","Oxacilina_Mic");

	private RRadioButton rbDiamOxacilina = new RRadioButton("DIAM","Oxacilina_Diam");

	private RRadioButton rbCatOxacilina = new RRadioButton("CAT","Oxacilina_Cat");

	private JLabel lblPrulifloxacina = new JLabel("Prulifloxacina");

	private RRadioButton rbMicPrulifloxacina = new RRadioButton("MIC","Prulifloxacina_Mic");

	private RRadioButton rbDiamPrulifloxacina = new RRadioButton("DIAM","Prulifloxacina_Diam");

	private RRadioButton rbCatPrulifloxacina = new RRadioButton("CAT","Prulifloxacina_Cat");

	private JLabel lblResistenciaClindamicina = new JLabel("Resis. a Clindamicina");

	private RRadioButton rbMicResistenciaClindamicina = new RRadioButton("MIC","Resis_Clindamicina_Mic");

	private RRadioButton rbDiamResistenciaClindamicina = new RRadioButton("DIAM","Resis_Clindamicina_Diam");

	private RRadioButton rbCatResistenciaClindamicina = new RRadioButton("CAT","Resis_Clindamicina_Cat");

	private JLabel lblRifampicina = new JLabel("Rifampicina");

	private RRadioButton rbMicRifampicina = new RRadioButton("MIC","Rifampicina_Mic");

	private RRadioButton rbDiamRifampicina = new RRadioButton("DIAM","Rifampicina_Diam");

	private RRadioButton rbCatRifampicina = new RRadioButton("CAT","Rifampicina_Cat");

	private JLabel lblTeicoplanina = new JLabel("Teicoplanina");

	private RRadioButton rbMicTeicoplanina = new RRadioButton("MIC","Teicoplanina_Mic");

	private RRadioButton rbDiamTeicoplanina = new RRadioButton("DIAM","Teicoplanina_Diam");

	private RRadioButton rbCatTeicoplanina = new RRadioButton("CAT","Teicoplanina_Cat");

	private JLabel lblScreeningCefoxitina = new JLabel("Screening de cefoxitina");

	private RRadioButton rbMicScreeningCefoxitina = new RRadioButton("MIC","Screening_Cefoxitina_Teicoplanina_Mic");

	private RRadioButton rbDiamScreeningCefoxitina = new RRadioButton("DIAM","Screening_Cefoxitina_Teicoplanina_Diam");

	private RRadioButton rbCatScreeningCefoxitina = new RRadioButton("CAT","Screening_Cefoxitina_Teicoplanina_Cat");

	private JLabel lblTrimetoprimSulfametoxazol = new JLabel("Trimetoprim/Sulfametoxazol");

	private RRadioButton rbMicTrimetoprimSulfametoxazol = new RRadioButton("MIC","TrimetoprimSulfametoxazol_Mic");

	private RRadioButton rbDiamTrimetoprimSulfametoxazol = new RRadioButton("DIAM","TrimetoprimSulfametoxazol_Diam");

	private RRadioButton rbCatTrimetoprimSulfametoxazol = new RRadioButton("CAT","TrimetoprimSulfametoxazol_Cat");

	private JLabel lblVancomicina = new JLabel("Vancomicina");

	private RRadioButton rbMicVancomicina = new RRadioButton("MIC","Vancomicina_Mic");

	private RRadioButton rbDiamVancomicina = new RRadioButton("DIAM","Vancomicina_Diam");

	private RRadioButton rbCatVancomicina = new RRadioButton("CAT","Vancomicina_Cat");

	private JLabel lblAnfotericinaB = new JLabel("Anfotericina B");

	private RRadioButton rbMicAnfotericinaB = new RRadioButton("MIC","AnfotericinaB_Mic");

	private RRadioButton rbDiamAnfotericinaB = new RRadioButton("DIAM","AnfotericinaB_Diam");

	private RRadioButton rbCatAnfotericinaB = new RRadioButton("CAT","AnfotericinaB_Cat");

	private JLabel lblCaspofungina = new JLabel("Caspofungina");

	private RRadioButton rbMicCaspofungina = new RRadioButton("MIC","Caspofungina_Mic");

	private RRadioButton rbDiamCaspofungina = new RRadioButton("DIAM","Caspofungina_Diam");

	private RRadioButton rbCatCaspofungina = new RRadioButton("CAT","Caspofungina_Cat");

	private JLabel lblFluconazol = new JLabel("Fluconazol");

	private RRadioButton rbMicFluconazol = new RRadioButton("MIC","Fluconazol_Mic");

	private RRadioButton rbDiamFluconazol = new RRadioButton("DIAM","Fluconazol_Diam");

	private RRadioButton rbCatFluconazol = new RRadioButton("CAT","Fluconazol_Cat");

	private JLabel lblMicafungina = new JLabel("Micafungina");

	private RRadioButton rbMicMicafungina = new RRadioButton("MIC","Micafungina_Mic");

	private RRadioButton rbDiamMicafungina = new RRadioButton("DIAM","Micafungina_Diam");

	private RRadioButton rbCatMicafungina = new RRadioButton("CAT","Micafungina_Cat");

	private JLabel lblVoriconazol = new JLabel("Voriconazol");

	private RRadioButton rbMicVoriconazol = new RRadioButton("MIC","Voriconazol_Mic");


  /**
   * Voriconazol closes the antifungal group in the fourth Vitek 2 band.
   */
  private RRadioButton rbDiamVoriconazol = new RRadioButton("DIAM", "Voriconazol_Diam");

  private RRadioButton rbCatVoriconazol = new RRadioButton("CAT", "Voriconazol_Cat");


  /**
   * Petrifilm reader counts; for the three plain counts, nome equals the label.
   */
  RRadioButton contagemBruta = new RRadioButton("Contagem Bruta Vermelho",
                                                "Contagem Bruta Vermelho");

  RRadioButton contagemCalculada = new RRadioButton("Contagem Calculada Vermelho",
                                                    "Contagem Calculada Vermelho");

  RRadioButton contagemEditada = new RRadioButton("Contagem Editada Vermelho",
                                                  "Contagem Editada Vermelho");


  RRadioButton contagemBrutaGas = new RRadioButton("Contagem Bruta Vermelho com Gás",
                                                   "Contagem Bruta Vermelho com g?s");

  RRadioButton contagemEditadaGas = new RRadioButton("Contagem Editada Vermelho com Gás",
                                                     "Contagem Editada Vermelho com g?s");

  RRadioButton contagemCalculadaGas = new RRadioButton(
      "Contagem Calculada Vermelho com Gás",
      "Contagem Calculada Vermelho com g?s");

   /* Contador Hematologico */

  private RRadioButton scat_wdfa = new RRadioButton("SCAT_WDFA", "scat_wdfa");

  /**
   * Together with scat_wdfa, the first four of these fields go to the Sysmex 550 XN sub-tab and
   * the rest to the Sysmex UN 3000 sub-tab.
   */
  private RRadioButton scat_wdf_cbc = new RRadioButton("SCAT_WDF_CBC", "scat_wdf_cbc");

  private RRadioButton dist_rbc = new RRadioButton("DIST_RBC", "dist_rbc");

  private RRadioButton dist_plt = new RRadioButton("DIST_PLT", "dist_plt");

  /**
   * Sysmex UN 3000 fields, nine in all, one per row.
   */
  private RRadioButton sf_dss_pxsf_fsc_p = new RRadioButton("SF_DSS_PxSF_FSC_P",
      "sf_dss_pxsf_fsc_p");

  private RRadioButton hist_sf_fsc_p = new RRadioButton("HIST_SF_FSC_P", "hist_sf_fsc_p");

  private RRadioButton cw_ssh_axcw_fsc_w = new RRadioButton("CW_SSH_AxCW_FSC_W",
      "cw_ssh_axcw_fsc_w");

  private RRadioButton cw_fll_axcw_fsc_w = new RRadioButton("CW_FLL_AxCW_FSC_W",
      "cw_fll_axcw_fsc_w");

  private RRadioButton cb_flh_pxcb_fsc_p = new RRadioButton("CB_FLH_PxCB_FSC_P",
      "cb_flh_pxcb_fsc_p");

  private RRadioButton sf_fll_wxsf_fll_a = new RRadioButton("SF_FLL_WxSF_FLL_A",
      "sf_fll_wxsf_fll_a");

  private RRadioButton cw_flh_pxcw_fsc_p = new RRadioButton("CW_FLH_PxCW_FSC_P",
      "cw_flh_pxcw_fsc_p");

  private RRadioButton cw_ssh_pxcw_fll_p = new RRadioButton("CW_SSH_PxCW_FLL_P",
      "cw_ssh_pxcw_fll_p");

  private RRadioButton hist_cw_ssh_p = new RRadioButton("HIST_CW_SSH_P", "hist_cw_ssh_p");


  /**
   * Set to true only by the OK and Remover handlers; ok() returns it, so it stays false after
   * Cancelar or closing the window.
   */
  boolean fechouOk = false;

  /**
   * When true, getCampoSelecionado returns null whatever is selected. removerRelacionamento sets
   * it; the OK handler and actionPerformed clear it.
   */
  boolean nenhum = false;

  /**
   * Used in the title lookup, the child-exam lookup, and concatenated into the interface query.
   */
  String fil_codigo;

  /**
   * Picks the interface row whose XML may define extra fields, and filters the child-exam lookup.
   */
  String int_codigo;

  /**
   * Shown in the title and passed to the title and child-exam lookups.
   */
  String exa_codigo;

  /**
   * Used only for the child-exam lookup.
   */
  String mco_codigo;

  /**
   * Child exams built from BDUtil.getExamesFilhos; stays null when there are none or the lookup
   * fails.
   */
  ExameMaterial filhos[];


  /**
   * Constructor for a Dialog owner. It stores the four codes before jbInit, because jbInit reads
   * exa_codigo and fil_codigo for the title and int_codigo for the interface query. It then loads
   * child exams, which also resizes the dialog.
   */
  private RelacionamentoCampos(java.awt.Dialog parent, String fil_codigo, String exa_codigo,
                               String mco_codigo,
                               String int_codigo) {
    // The owner goes to super first; the resulting dialog belongs to that Dialog.
    super(parent);
    try {

      this.fil_codigo = fil_codigo;
      this.exa_codigo = exa_codigo;
      this.mco_codigo = mco_codigo;
      this.int_codigo = int_codigo;

      // Builds all tabs and buttons. It must run before carregaExamesDesmembrados, whose resize
      // replaces the fixed size set here.
      jbInit();
      carregaExamesDesmembrados();

      // Called before the dialog is shown.
      requestFocus();
      // Registers this dialog as a dispose listener of the Laboratorio instance.
      Laboratorio.getInstancia().addDisposeListener(this);

    }
    catch (Exception ex) {

      // Any failure, including SQL errors thrown out of jbInit, is only reported. The constructor
      // completes and getInstancia still returns the dialog, which may lack tabs or child exams.
      ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace());
    }

  }


  /**
   * Constructor for a Frame owner: the same sequence as the Dialog one, with a
   * setCampoSelecionado(null) call between building and loading.
   */
  private RelacionamentoCampos(java.awt.Frame parent, String fil_codigo, String exa_codigo,
                               String mco_codigo,
                               String int_codigo) {
    super(parent);
    try {

      this.fil_codigo = fil_codigo;
      this.exa_codigo = exa_codigo;
      this.mco_codigo = mco_codigo;
      this.int_codigo = int_codigo;

      jbInit();
      // With null, setCampoSelecionado returns at its first check, so nothing is selected here.
      this.setCampoSelecionado(null);
      carregaExamesDesmembrados();

    }
    catch (Exception ex) {

      // Reports errors against the owning frame.
      ErrorLogger.mostraMensagem(parent, ex.toString(), ex.getStackTrace());
    }

  }


  /**
   * Picks a constructor by the window that should own the modal dialog: a JPanel's top-level
   * ancestor, a JFrame or JDialog passed directly, or the Laboratorio instance for any other
   * component, including null.
   */
  public static RelacionamentoCampos getInstancia(Component parent, String fil_codigo,
                                                  String exa_codigo, String mco_codigo,
                                                  String int_codigo) {

    RelacionamentoCampos rel = null;

    // For a JPanel, the owner is its top-level ancestor. A panel not yet inside a Dialog or Frame
    // matches neither branch and leaves rel null.
    if (parent instanceof JPanel) {
      if (((JPanel) parent).getTopLevelAncestor() instanceof java.awt.Dialog) {
        rel = new RelacionamentoCampos( (Dialog) ( (JPanel) parent).getTopLevelAncestor(),
                                       fil_codigo, exa_codigo, mco_codigo, int_codigo);
      }
      else if (((JPanel) parent).getTopLevelAncestor() instanceof java.awt.Frame) {
        rel = new RelacionamentoCampos( (Frame) ( (JPanel) parent).getTopLevelAncestor(),
                                       fil_codigo, exa_codigo, mco_codigo, int_codigo);
      }
    }
    else if (parent instanceof JFrame) {
      // A JFrame is a Frame, so it is passed directly as owner.
      rel = new RelacionamentoCampos( (Frame) parent, fil_codigo, exa_codigo, mco_codigo,
                                     int_codigo);
    }
    else if (parent instanceof JDialog) {
      // A JDialog is a java.awt.Dialog, so the Dialog constructor applies.
      rel = new RelacionamentoCampos( (java.awt.Dialog) parent, fil_codigo, exa_codigo,
                                     mco_codigo, int_codigo);
    }
    else {
      // Any other component, and null, since instanceof is false for null, falls through to the
      // Laboratorio instance as owner.
      rel = new RelacionamentoCampos(Laboratorio.getInstancia(), fil_codigo, exa_codigo, mco_codigo,
                                     int_codigo);
    }

    // Null only in the JPanel case with no Dialog or Frame ancestor.
    return rel;

  }


	/**
	 * Builds the whole dialog. Tabs are added first. carregaCamposEspecificos then appends an
	 * interface tab and puts its buttons into grupo ahead of the fixed ones. The fixed buttons
	 * then join grupo, the three command buttons get listeners, and each tab is filled. SQL and
	 * parsing exceptions propagate to the constructor.
	 */
	public void jbInit() throws Exception {
		// The title shows the exam code and the description BDUtil returns for fil_codigo and
		// exa_codigo; this lookup runs before any component is placed.
		setTitle("Relacionamento de campos (" + exa_codigo + ") - "
				+ BDUtil.getExmDescricao(fil_codigo, exa_codigo));
		// Fixed 750 by 650 size with no resizing; carregaExamesDesmembrados later replaces it with
		// 900 by 570 or 900 by 540.
		setPreferredSize(new Dimension(750, 650));
		setMinimumSize(new Dimension(750, 650));
		setMaximumSize(new Dimension(750, 650));
		setSize(new Dimension(750, 650));
		setResizable(false);
		// Modal, so mostrar blocks the caller until a command button disposes the dialog.
		setModal(true);
		// North holds the child-exam combo, center the tabs, south the command buttons.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);


		scrollHemo.setViewportView(hemoPanel);
		scrollHemo.setPreferredSize(new Dimension(250, 250));
		scrollHemo.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// Tab order here is the order the user sees; the interface-specific tab is appended after
		// all of these by carregaCamposEspecificos.
		tabbedPane.addTab("Exames Simples", simplesPanel);
		tabbedPane.addTab("Hemograma", scrollHemo);
		tabbedPane.addTab("Hemoglobina", hemoglobPanel);
		tabbedPane.addTab("Urina", scrollUrina);
		tabbedPane.addTab("Eletroforese", eletroforesePanel);
		tabbedPane.addTab("Histogramas", tabbedHistograma);
		tabbedPane.addTab("Gasometria", gasometriaPanel);
		tabbedPane.addTab("Observação", obsPanel);
		tabbedPane.addTab("A1c", a1cPanel);
		tabbedPane.addTab("Manual", manualPanel);
		tabbedPane.addTab("ACL Elite", aclPanel);
		tabbedPane.addTab("Coagulação", coagulacaoPanel);
		// One tab whose three sub-tabs hold both Variant II and HLC-723 fields.
		tabbedPane.addTab("Variant II/Tosoh HLC-723", tabbedtabbedVariant2);
		tabbedPane.addTab("Urocultura", uroculturaPanel);
		tabbedPane.addTab("Genarrayt", genarrayt);
		tabbedPane.addTab("Euro Line Scan", euroLineScan);
		
		tabbedPane.addTab("Eletrólitos (íons)", eletrolitosIons);
		tabbedPane.addTab("Planilha Resultado", planilhaResultado);
		// Six MicroScan sub-tabs. Two are titled 'Resultado': the first holds drug values and the
		// last the organism panel.
		tabbedMicroScan.add("Resultado", microScanValor);
		tabbedMicroScan.add("Interpretação", microScanInterpreacao);
		tabbedMicroScan.add("Medicamentos", microScanMedicamento);
		tabbedMicroScan.add("Systemic", microScanSystemic);
		tabbedMicroScan.add("Urine", microScanUrine);
		tabbedMicroScan.addTab("Resultado", microScanResultado);
		// This title must equal the string isAbaMicroScanSelecionada compares; otherwise no order
		// suffix is ever appended.
		tabbedPane.addTab("MicroScan/AutoScan", tabbedMicroScan);
		
		// add(String, Component) on a JTabbedPane creates a titled tab, the same as addTab.
		tabbedPane.add("Icap 6000", panelIcap600);
		tabbedPane.add("Vitek 2", panelVitek2);
		tabbedPane.add("Leitora Petrifilm", panelPetrifilm);
		tabbedPane.add("SDS 7500 Fast", sds7500Panel);
		
		
		// Sub-tabs filled by montaPanelVariant2Area, montaPanelVariant2Time and
		// montaPanelVariant2Percentual at the end of this method.
		tabbedtabbedVariant2.addTab("Area", variant2Area);
		tabbedtabbedVariant2.addTab("Time", variant2Time);
		tabbedtabbedVariant2.addTab("%", variant2Percentual);

		// One sub-tab per instrument; the panels are filled further down in this method.
		tabbedHistograma.addTab("Padrão", hitogramaPadrao);
		tabbedHistograma.addTab("Abbott Cell-Dyn", hitogramaCellDyn);
		tabbedHistograma.addTab("ABX Pentra", hitogramaPentra);
		tabbedHistograma.addTab("Mindray BC (ASTM)", histogramaBc);
		tabbedHistograma.addTab("Sysmex XT 1800i", histogramaSysmex);
		tabbedHistograma.addTab("Urit BH 70P", histogramaUritBh70P);
		tabbedHistograma.addTab("BF-6900", histogramaBf6900);
		tabbedHistograma.addTab("LH 750", histogramalh750);
		tabbedHistograma.addTab("Sysmex UF 1000i(Urina)", histogramaSysmexUF1000i);
		tabbedHistograma.addTab("Sysmex UN 3000", histogramaSysmexUN3000);
		tabbedHistograma.addTab("Sysmex 550 XN", sysmex550XN);
		tabbedHistograma.addTab("VidaCount 510", vidacount510);
		tabbedHistograma.addTab("Urit 5160", urit5160);
		tabbedHistograma.addTab("Maxcell 500D Vet", maxcell500dvet);
		Enumeration<AbstractButton> botoes = grupo.getElements();
		while (botoes.hasMoreElements()) {
			RRadioButton b = (RRadioButton) botoes.nextElement();
			b.addActionListener(this);
		}

		// Runs before the fixed buttons join grupo, so interface-defined buttons come first in
		// grupo's order and win any name clash in setCampoSelecionado. It also runs the interface
		// query, whose errors leave jbInit here.
		carregaCamposEspecificos();

		// Starts with no removal mark.
		nenhum = false;
		// Every fixed button must be added to grupo here. A button placed on a panel but left out
		// of the group is not exclusive with the others and is invisible to setCampoSelecionado
		// and getCampoSelecionado.
		grupo.add(res_quanti);
		grupo.add(res_quali);
		grupo.add(rep_quanti);
		grupo.add(rep_quali);
		grupo.add(flag_alerta);
		grupo.add(data_resultado);

		// Differential buttons: '#' then '%' for the first thirteen cell types, then '#' and '%'
		// pairs for the rest.
		grupo.add(hemo_leuco);
		grupo.add(hemo_blast_con);
		grupo.add(hemo_basto_con);
		grupo.add(hemo_segme_con);
		grupo.add(hemo_mmiel_con);
		grupo.add(hemo_mielo_con);
		grupo.add(hemo_pmiel_con);
		grupo.add(hemo_linft_con);
		grupo.add(hemo_linfa_con);
		grupo.add(hemo_monoc_con);
		grupo.add(hemo_eosin_con);
		grupo.add(hemo_basof_con);
		grupo.add(hemo_neut_con);
		grupo.add(hemo_naocorada_con);
		grupo.add(hemo_blast_per);
		grupo.add(hemo_basto_per);
		grupo.add(hemo_segme_per);
		grupo.add(hemo_mmiel_per);
		grupo.add(hemo_mielo_per);
		grupo.add(hemo_pmiel_per);
		grupo.add(hemo_linft_per);
		grupo.add(hemo_linfa_per);
		grupo.add(hemo_monoc_per);
		grupo.add(hemo_eosin_per);
		grupo.add(hemo_basof_per);
		grupo.add(hemo_neut_per);
		grupo.add(hemo_naocorada_per);

		grupo.add(hemo_gra_con);
		grupo.add(hemo_gra_per);
		grupo.add(hemo_celmed_con);
		grupo.add(hemo_celmed_per);
		grupo.add(hemo_ig_con);
		grupo.add(hemo_ig_per);
		grupo.add(hemo_mid_con);
		grupo.add(hemo_mid_per);
		grupo.add(hemo_mxd_con);
		grupo.add(hemo_mxd_per);
		grupo.add(hemo_reticulocitos_con);
		grupo.add(hemo_reticulocitos_per);

		grupo.add(hemo_lic_con);
		grupo.add(hemo_lic_per);
		grupo.add(hemo_pmn_con);
		grupo.add(hemo_pmn_per);
		grupo.add(hemo_neu_bf_con);
		grupo.add(hemo_neu_bf_per);
		grupo.add(hemo_mn_con);
		grupo.add(hemo_mn_per);
		grupo.add(hemo_aly_con);
		grupo.add(hemo_aly_per);

		grupo.add(hemo_nrbc_con);
		grupo.add(hemo_nrbc_per);
		grupo.add(hemo_eos_bf_con);
		grupo.add(hemo_eos_bf_per);
		grupo.add(hemo_eos_bf_con);
		grupo.add(hemo_eos_bf_per);
		grupo.add(hemo_inr_con);
		grupo.add(hemo_inr_per);

		grupo.add(hemo_hemacias);
		grupo.add(hemo_hemoglob);
		grupo.add(hemo_hematocr);
		grupo.add(hemo_vcm);
		grupo.add(hemo_hcm);
		grupo.add(hemo_chcm);
		grupo.add(hemo_mchc);
		grupo.add(hemo_rdw);
		grupo.add(hemo_rdwa);
		grupo.add(hemo_hdw);

		grupo.add(hemo_plaquetas);
		grupo.add(hemo_plaquetas_relacao);
		grupo.add(hemo_vpm);
		grupo.add(hemo_pct);
		grupo.add(hemo_tht);
		grupo.add(hemo_pdw);
		grupo.add(hemo_flags);
		grupo.add(hemo_rdw_sd);
		grupo.add(hemo_rdw_cv);

		// Observation buttons, whose names bypass the child-exam suffix in getCampoSelecionado.
		grupo.add(observacao_01);
		grupo.add(observacao_02);
		grupo.add(observacao_03);
		grupo.add(observacao_04);
		grupo.add(observacao_05);
		grupo.add(observacao_06);
		grupo.add(observacao_07);
		grupo.add(observacao_08);
		grupo.add(observacao_09);
		grupo.add(observacao_10);
		grupo.add(observacao_11);
		grupo.add(observacao_12);
		grupo.add(observacao_13);
		grupo.add(observacao_14);
		grupo.add(observacao_15);
		grupo.add(observacao_16);
		grupo.add(observacao_17);
		grupo.add(observacao_18);
		grupo.add(observacao_19);
		grupo.add(observacao_20);

		grupo.add(hemo_gain_las_diff);
		grupo.add(hemo_gain_mas_diff);
		grupo.add(hemo_gain_las_baso);
		grupo.add(hemo_gain_mas_baso);
		grupo.add(hemo_basofilia);

		grupo.add(hemo_gran_x);
		grupo.add(hemo_gran_y);
		grupo.add(hemo_grany_w);
		grupo.add(hemo_wbc_ba_x);
		grupo.add(hemo_wbc_ba_y);
		grupo.add(hemo_eritob_per);

		grupo.add(hemo_plaquetas_lcc);
		grupo.add(hemo_plaquetas_lcr);
		grupo.add(hemo_wbc_bf);
		grupo.add(hemo_rbc_bf);
		grupo.add(hemo_irf);

		// Electrolytes join before the urine and spreadsheet buttons, which settles the shared
		// 'pH', 'K' and 'Na' names in their favour.
		grupo.add(eletrolitosK);
		grupo.add(eletrolitosNa);
		grupo.add(eletrolitosCl);
		grupo.add(eletrolitosCa);
		grupo.add(eletrolitosPh);
		grupo.add(eletrolitosnCa);
		grupo.add(eletrolitosiCa);
		grupo.add(eletrolitostCa);

		// Urine buttons, in an order unrelated to their screen layout; grupo order matters only
		// for shared names.
		grupo.add(urina_path_cast);
		grupo.add(urina_src);
		grupo.add(urina_sperm);
		grupo.add(urina_x_tal);
		grupo.add(urina_ylc);
		grupo.add(urina_cond);
		grupo.add(urina_mucus);
		grupo.add(urina_wbc);
		grupo.add(urina_rbc);
		grupo.add(urina_fonte);
		grupo.add(urina_sEDchAnalysisUrineVolume);
		grupo.add(urina_sEDchRawDataCount);
		grupo.add(urina_bACchRawDataCount);
		grupo.add(urina_TotalNumberofSEDchParticle);
		grupo.add(urina_TotalNumberofBACchParticle);
		grupo.add(urina_bact);
		grupo.add(urina_cast);
		grupo.add(urina_ec);
		grupo.add(urina_hemacia);
		grupo.add(urina_san);
		grupo.add(urina_bil);
		grupo.add(urina_uro);
		grupo.add(urina_cet);
		grupo.add(urina_pro);
		grupo.add(urina_nit);
		grupo.add(urina_gli);
		grupo.add(urina_ph);
		grupo.add(urina_den);
		grupo.add(urina_leu);
		grupo.add(urina_vtc);
		grupo.add(urina_cre);
		grupo.add(urina_alb);
		grupo.add(urina_rt);
		grupo.add(urina_col);
		grupo.add(urina_asp);
		grupo.add(urina_asp_uriscan_pro2);
		grupo.add(urina_ubg);
		grupo.add(urina_ery);
		grupo.add(urina_flag);
		grupo.add(urina_ph_dirui);

		grupo.add(urina_vc);
		grupo.add(urina_vc_float);
		grupo.add(urina_san_cruz);
		grupo.add(urina_bil_cruz);
		grupo.add(urina_cet_cruz);
		grupo.add(urina_pro_cruz);
		grupo.add(urina_gli_cruz);
		grupo.add(urina_leu_cruz);
		grupo.add(urina_uro_cruz);
		grupo.add(urina_id);
		grupo.add(urina_san_float);
		grupo.add(urina_bil_float);
		grupo.add(urina_uro_float);
		grupo.add(urina_cet_float);
		grupo.add(urina_pro_float);
		grupo.add(urina_nit_float);
		grupo.add(urina_gli_float);
		grupo.add(urina_ph_float);
		grupo.add(urina_den_float);
		grupo.add(urina_leu_float);
		grupo.add(urina_vtc_float);
		grupo.add(urina_cre_float);
		grupo.add(urina_alb_float);
		grupo.add(urina_cloud);

		grupo.add(urina_pro_cre_pc);
		grupo.add(urina_pro_cre_ac);
		grupo.add(urina_epi_esc);
		grupo.add(urina_epi_nao_esc);
		grupo.add(urina_trans_esc);
		grupo.add(urina_cel_tub_r);
		grupo.add(urina_cilin);
		grupo.add(urina_wbc_aglo);

		grupo.add(urina_rbc_visual);
		grupo.add(urina_wbc_visual);
		grupo.add(urina_wbc_aglo_visual);
		grupo.add(urina_cel_epi_esc_vis);
		grupo.add(urina_cel_tran_esc_vis);
		grupo.add(urina_cel_tub_r_visual);
		grupo.add(urina_cil_hia_vis);
		grupo.add(urina_muco_vis);
		grupo.add(urina_bac_vis);
		grupo.add(urina_lev_vis);
		grupo.add(urina_esp_vis);
		grupo.add(urina_cil_vis);

		grupo.add(urocultura_resultado);
		grupo.add(urocultura_resistencia);
		grupo.add(urocultura_charge_bacterial);
		grupo.add(urocultura_bacterial_count);
		grupo.add(urocultura_status_amostra);
		grupo.add(urocultura_tipo_exame);
		grupo.add(urocultura_antibiotico);

		// Hemoglobin time and area buttons, then the total area.
		grupo.add(hemoglob_a1a_time);
		grupo.add(hemoglob_a1a_area);
		grupo.add(hemoglob_a1b_time);
		grupo.add(hemoglob_a1b_area);
		grupo.add(hemoglob_la1cchb1_time);
		grupo.add(hemoglob_la1cchb1_area);
		grupo.add(hemoglob_a1c_time);
		grupo.add(hemoglob_a1c_area);
		grupo.add(hemoglob_p3_time);
		grupo.add(hemoglob_p3_area);
		grupo.add(hemoglob_a0_time);
		grupo.add(hemoglob_a0_area);
		grupo.add(hemoglob_f_time);
		grupo.add(hemoglob_f_area);
		grupo.add(hemoglob_variant_window_time);
		grupo.add(hemoglob_variant_window_area);
		grupo.add(hemoglob_s_window_time);
		grupo.add(hemoglob_s_window_area);
		grupo.add(hemoglob_c_window_time);
		grupo.add(hemoglob_c_window_area);
		grupo.add(hemoglob_total_area);


		// Electrophoresis buttons; the Sebia copies of the last four were already added by
		// carregaCamposEspecificosSebia when that tab exists.
		grupo.add(eletroforese_albumina_porcentagem);
		grupo.add(eletroforese_albumina_contagem);
		grupo.add(eletroforese_alfa1_porcentagem);
		grupo.add(eletroforese_alfa1_contagem);
		grupo.add(eletroforese_alfa2_porcentagem);
		grupo.add(eletroforese_alfa2_contagem);
		grupo.add(eletroforese_beta_porcentagem);
		grupo.add(eletroforese_beta_contagem);
		grupo.add(eletroforese_gama_porcentagem);
		grupo.add(eletroforese_gama_contagem);
		grupo.add(eletroforese_proteinas_totais);
		grupo.add(eletroforese_relacao_ag);
		grupo.add(eletroforese_imagem_grafico);
		grupo.add(eletroforese_imagem_curva);


		// Histogram and scattergram buttons for every instrument sub-tab.
		grupo.add(histograma_wbc);
		grupo.add(histograma_rbc);
		grupo.add(histograma_plt);

		grupo.add(celldyn_histograma_wb1);
		grupo.add(celldyn_histograma_wb2);
		grupo.add(celldyn_histograma_rbc);
		grupo.add(celldyn_histograma_plt);
		grupo.add(celldyn_histograma_wic);
		grupo.add(celldyn_histograma_noc);

		grupo.add(pentra_histograma_wbc);
		grupo.add(pentra_histograma_bas);
		grupo.add(pentra_histograma_plt);
		grupo.add(pentra_histograma_rbc);
		grupo.add(pentra_histograma_lmne_matrix);
		grupo.add(pentra_histograma_reticulocyte_matrix);

		grupo.add(bc_histograma_wbc);
		grupo.add(bc_histograma_rbc);
		grupo.add(bc_histograma_plt);
		grupo.add(bc_histograma_dif);

		grupo.add(sysmex_histograma_rbc);
		grupo.add(sysmex_histograma_plt);
		grupo.add(sysmex_histograma_scat_dif);
		grupo.add(sysmex_histograma_scat_wbc);

		grupo.add(urit_bh70p_wbc_histogram_left_line);
		grupo.add(urit_bh70p_wbc_histogram_right_line);
		grupo.add(urit_bh70p_wbc_histogram_middle_line);
		grupo.add(urit_bh70p_wbc_histogram);
		grupo.add(urit_bh70p_rbc_histogram_left_line);
		grupo.add(urit_bh70p_rbc_histogram_right_line);
		grupo.add(urit_bh70p_rbc_histogram);
		grupo.add(urit_bh70p_plt_histogram_left_line);
		grupo.add(urit_bh70p_plt_histogram_right_line);
		grupo.add(urit_bh70p_plt_histogram);
		grupo.add(erba_hh560_wbc_scattergram_ls_ms);
		grupo.add(erba_hh560_wbc_scattergram_ls_hs);
		grupo.add(erba_hh560_wbc_scattergram_hs_ms);
		grupo.add(erba_hh560_baso_scattergram_ls_ms);
		grupo.add(erba_hh560_baso_scattergram_ls_hs);
		grupo.add(erba_hh560_baso_scattergram_hs_ms);

		grupo.add(bf6900HistogramaRbc);
		grupo.add(bf6900HistogramaPlt);
		grupo.add(bf6900HistogramaDif);
		grupo.add(bf6900HistogramaWbc);

		grupo.add(lh750_histograma_pltf);
		grupo.add(lh750_histograma_plth);
		grupo.add(lh750_histograma_rbc);

		grupo.add(sysmexUF_histograma_rbc);
		grupo.add(sysmexUF_histograma_wbc);
		grupo.add(sysmexUF_histograma_sperm);

		grupo.add(vc510_histograma_wbc);
		grupo.add(vc510_histograma_rbc);
		grupo.add(vc510_histograma_plt);

		grupo.add(urit5160_histograma_rbc);
		grupo.add(urit5160_histograma_plt);
		grupo.add(urit5160_histograma_wbc);
		grupo.add(urit5160_histograma_s0);
		grupo.add(urit5160_diffscattergram_s0_s10);
		grupo.add(urit5160_scattergram_s0_s90);
		grupo.add(urit5160_diffscattergram_s90_s90);

		grupo.add(maxcell500dvet_histograma_rbc);
		grupo.add(maxcell500dvet_histograma_plt);
		grupo.add(maxcell500dvet_histograma_wbc);
		grupo.add(maxcell500dvet_diffscattergram_hs_ms);
		grupo.add(maxcell500dvet_diffscattergram_ls_ms);
		grupo.add(maxcell500dvet_scattergram_ls_ms);

		// All gasometry buttons, in declaration order.
		grupo.add(gasometria_ph);
		grupo.add(gasometria_po2);
		grupo.add(gasometria_pco2);
		grupo.add(gasometria_hct);
		grupo.add(gasometria_na);
		grupo.add(gasometria_k);
		grupo.add(gasometria_ca);
		grupo.add(gasometria_cl);
		grupo.add(gasometria_thb);
		grupo.add(gasometria_so2);
		grupo.add(gasometria_o2hb);
		grupo.add(gasometria_cohb);
		grupo.add(gasometria_methb);
		grupo.add(gasometria_hhb);
		grupo.add(gasometria_bili);
		grupo.add(gasometria_glu);
		grupo.add(gasometria_lac);
		grupo.add(gasometria_urea);
		grupo.add(gasometria_baro);
		grupo.add(gasometria_h);
		grupo.add(gasometria_chco3);
		grupo.add(gasometria_ctco2p);
		grupo.add(gasometria_be);
		grupo.add(gasometria_beact);
		grupo.add(gasometria_beecf);
		grupo.add(gasometria_bb);
		grupo.add(gasometria_so2c);
		grupo.add(gasometria_p50);
		grupo.add(gasometria_fo2hb);
		grupo.add(gasometria_cto2);
		grupo.add(gasometria_ctco2b);
		grupo.add(gasometria_phst);
		grupo.add(gasometria_chco3st);
		grupo.add(gasometria_pao2);
		grupo.add(gasometria_aado2);
		grupo.add(gasometria_aao2);
		grupo.add(gasometria_avdo2);
		grupo.add(gasometria_ri);
		grupo.add(gasometria_qsqt);
		grupo.add(gasometria_oer);
		grupo.add(gasometria_nica);
		grupo.add(gasometria_ag);
		grupo.add(gasometria_pht);
		grupo.add(gasometria_cht);
		grupo.add(gasometria_pco2t);
		grupo.add(gasometria_po2t);
		grupo.add(gasometria_pao2t);
		grupo.add(gasometria_aado2t);
		grupo.add(gasometria_aao2t);
		grupo.add(gasometria_rit);
		grupo.add(gasometria_hctc);
		grupo.add(gasometria_mchc);
		grupo.add(gasometria_osm);
		grupo.add(gasometria_bo2);
		grupo.add(gasometria_bun);
		grupo.add(gasometria_qt);
		grupo.add(gasometria_pfindex);
		grupo.add(gasometria_allentest);
		grupo.add(gasometria_pattemp);
		grupo.add(gasometria_r);
		grupo.add(gasometria_fio2);
		grupo.add(gasometria_thbe);
		grupo.add(gasometria_hbfactor);
		grupo.add(gasometria_24hurine);
		grupo.add(gasometria_ventmode);
		grupo.add(gasometria_vt);
		grupo.add(gasometria_mv);
		grupo.add(gasometria_pip);
		grupo.add(gasometria_ti);
		grupo.add(gasometria_te);
		grupo.add(gasometria_srate);
		grupo.add(gasometria_arate);
		grupo.add(gasometria_peep);
		grupo.add(gasometria_map);
		grupo.add(gasometria_flow);
		grupo.add(gasometria_ageaf);
		grupo.add(gasometria_datedrawn);
		grupo.add(gasometria_timedrawn);
		grupo.add(gasometria_datechanged);
		grupo.add(gasometria_timechanged);
		grupo.add(gasometria_department);
		grupo.add(gasometria_acceptedby);
		grupo.add(gasometria_billingcode);
		grupo.add(gasometria_remark);
		grupo.add(gasometria_ica);
		grupo.add(gasometria_temperature);
		grupo.add(gasometria_hbi);
		grupo.add(gasometria_pef);
		grupo.add(gasometria_dosage);
		grupo.add(gasometria_cph);
		grupo.add(gasometria_ch);
		grupo.add(gasometria_ithb);
		grupo.add(gasometria_co2);
		grupo.add(gasometria_ctco2);
		grupo.add(gasometria_cbevt);
		grupo.add(gasometria_cbevv);
		grupo.add(gasometria_co2sat);
		grupo.add(gasometria_caado2);
		grupo.add(gasometria_caa);
		grupo.add(gasometria_anion_gap);
		grupo.add(gasometria_anion_gap_k);
		grupo.add(gasometria_hco3);
		grupo.add(gasometria_hco3std);
		grupo.add(gasometria_tco2);
		grupo.add(gasometria_beb);


		// Centaur buttons from the Exames Simples tab.
		grupo.add(centaur_coff);
		grupo.add(centaur_indx);
		grupo.add(centaur_rlu);

		// SDS 7500 buttons, sixteen per target.
		grupo.add(sds_ms2task);
		grupo.add(sds_ms2reporter);
		grupo.add(sds_ms2quencher);
		grupo.add(sds_ms2ct);
		grupo.add(sds_ms2ctmean);
		grupo.add(sds_ms2ctsd);
		grupo.add(sds_ms2quantity);
		grupo.add(sds_ms2quantitymean);
		grupo.add(sds_ms2quantitysd);
		grupo.add(sds_ms2automaticctthreshold);
		grupo.add(sds_ms2ctthreshold);
		grupo.add(sds_ms2baseline);
		grupo.add(sds_ms2baselinestart);
		grupo.add(sds_ms2baselineend);
		grupo.add(sds_ms2comments);
		grupo.add(sds_ms2expfail);

		grupo.add(sds_ngenetask);
		grupo.add(sds_ngenereporter);
		grupo.add(sds_ngenequencher);
		grupo.add(sds_ngenect);
		grupo.add(sds_ngenectmean);
		grupo.add(sds_ngenectsd);
		grupo.add(sds_ngenequantity);
		grupo.add(sds_ngenequantitymean);
		grupo.add(sds_ngenequantitysd);
		grupo.add(sds_ngeneautomaticctthreshold);
		grupo.add(sds_ngenectthreshold);
		grupo.add(sds_ngenebaseline);
		grupo.add(sds_ngenebaselinestart);
		grupo.add(sds_ngenebaselineend);
		grupo.add(sds_ngenecomments);
		grupo.add(sds_ngeneexpfail);

		grupo.add(sds_orf1abtask);
		grupo.add(sds_orf1abreporter);
		grupo.add(sds_orf1abquencher);
		grupo.add(sds_orf1abct);
		grupo.add(sds_orf1abctmean);
		grupo.add(sds_orf1abctsd);
		grupo.add(sds_orf1abquantity);
		grupo.add(sds_orf1abquantitymean);
		grupo.add(sds_orf1abquantitysd);
		grupo.add(sds_orf1abautomaticctthreshold);
		grupo.add(sds_orf1abctthreshold);
		grupo.add(sds_orf1abbaseline);
		grupo.add(sds_orf1abbaselinestart);
		grupo.add(sds_orf1abbaselineend);
		grupo.add(sds_orf1abcomments);
		grupo.add(sds_orf1abexpfail);

		grupo.add(sds_sgenetask);
		grupo.add(sds_sgenereporter);
		grupo.add(sds_sgenequencher);
		grupo.add(sds_sgenect);
		grupo.add(sds_sgenectmean);
		grupo.add(sds_sgenectsd);
		grupo.add(sds_sgenequantity);
		grupo.add(sds_sgenequantitymean);
		grupo.add(sds_sgenequantitysd);
		grupo.add(sds_sgeneautomaticctthreshold);
		grupo.add(sds_sgenectthreshold);
		grupo.add(sds_sgenebaseline);
		grupo.add(sds_sgenebaselinestart);
		grupo.add(sds_sgenebaselineend);
		grupo.add(sds_sgenecomments);
		grupo.add(sds_sgeneexpfail);

		grupo.add(a1c_a1a);
		grupo.add(a1c_a1b);
		grupo.add(a1c_f);
		grupo.add(a1c_la1c_plus);
		grupo.add(a1c_sa1c);
		grupo.add(a1c_ao);
		grupo.add(a1c_hbs);
		grupo.add(a1c_total_a1);

		// Variant II and HLC-723 buttons for the Area, Time and % sub-tabs.
		grupo.add(variant2_area_A0);
		grupo.add(variant2_area_A1a);
		grupo.add(variant2_area_A1b);
		grupo.add(variant2_area_A1c);
		grupo.add(variant2_area_A1cIFCC);
		grupo.add(variant2_area_A1cJDS);
		grupo.add(variant2_area_A1cMono_S);
		grupo.add(variant2_area_A2);
		grupo.add(variant2_area_Ao);
		grupo.add(variant2_area_C);
		grupo.add(variant2_area_D);
		grupo.add(variant2_area_E_D);
		grupo.add(variant2_area_F);
		grupo.add(variant2_area_S);
		grupo.add(variant2_area_CHb);
		grupo.add(variant2_area_LA1c);
		grupo.add(variant2_area_LA1c_CHb);
		grupo.add(variant2_area_P1);
		grupo.add(variant2_area_P2);
		grupo.add(variant2_area_P3);
		grupo.add(variant2_area_P4);
		grupo.add(variant2_area_UnknownN);
		grupo.add(variant2_area_C_Window);
		grupo.add(variant2_area_D_Window);
		grupo.add(variant2_area_E_Window);
		grupo.add(variant2_area_S_Window);
		grupo.add(variant2_area_E_D_Window);
		grupo.add(variant2_area_Variant_Window);
		grupo.add(variant2_area_total);

		grupo.add(hlc723_area_h_fp);
		grupo.add(hlc723_area_h_v0);
		grupo.add(hlc723_area_h_v1);
		grupo.add(hlc723_area_h_v2);

		grupo.add(variant2_time_A0);
		grupo.add(variant2_time_A1a);
		grupo.add(variant2_time_A1b);
		grupo.add(variant2_time_A1c);
		grupo.add(variant2_time_A1cIFCC);
		grupo.add(variant2_time_A1cJDS);
		grupo.add(variant2_time_A1cMono_S);
		grupo.add(variant2_time_A2);
		grupo.add(variant2_time_Ao);
		grupo.add(variant2_time_C);
		grupo.add(variant2_time_D);
		grupo.add(variant2_time_E_D);
		grupo.add(variant2_time_F);
		grupo.add(variant2_time_S);
		grupo.add(variant2_time_CHb);
		grupo.add(variant2_time_LA1c);
		grupo.add(variant2_time_LA1c_CHb);
		grupo.add(variant2_time_P1);
		grupo.add(variant2_time_P2);
		grupo.add(variant2_time_P3);
		grupo.add(variant2_time_P4);
		grupo.add(variant2_time_UnknownN);
		grupo.add(variant2_time_C_Window);
		grupo.add(variant2_time_D_Window);
		grupo.add(variant2_time_E_Window);
		grupo.add(variant2_time_S_Window);
		grupo.add(variant2_time_E_D_Window);
		grupo.add(variant2_time_Variant_Window);

		grupo.add(variant2_percentual_A0);
		grupo.add(variant2_percentual_A1a);
		grupo.add(variant2_percentual_A1b);
		grupo.add(variant2_percentual_SA1cIFCC);
		grupo.add(variant2_percentual_Ao);
		grupo.add(variant2_percentual_HbA2);
		grupo.add(variant2_percentual_HbC);
		grupo.add(variant2_percentual_HbD);
		grupo.add(variant2_percentual_HbF);
		grupo.add(variant2_percentual_HbS);
		grupo.add(variant2_percentual_CHb);
		grupo.add(variant2_percentual_LA1c);
		grupo.add(variant2_percentual_total);
		grupo.add(hlc723_percentual_h_fp);
		grupo.add(hlc723_percentual_h_v0);
		grupo.add(hlc723_percentual_h_v1);
		grupo.add(hlc723_percentual_h_v2);

		// Manual values 1 to 50.
		grupo.add(manual_valor1);
		grupo.add(manual_valor2);
		grupo.add(manual_valor3);
		grupo.add(manual_valor4);
		grupo.add(manual_valor5);
		grupo.add(manual_valor6);
		grupo.add(manual_valor7);
		grupo.add(manual_valor8);
		grupo.add(manual_valor9);
		grupo.add(manual_valor10);
		grupo.add(manual_valor11);
		grupo.add(manual_valor12);
		grupo.add(manual_valor13);
		grupo.add(manual_valor14);
		grupo.add(manual_valor15);
		grupo.add(manual_valor16);
		grupo.add(manual_valor17);
		grupo.add(manual_valor18);
		grupo.add(manual_valor19);
		grupo.add(manual_valor20);
		grupo.add(manual_valor21);
		grupo.add(manual_valor22);
		grupo.add(manual_valor23);
		grupo.add(manual_valor24);
		grupo.add(manual_valor25);
		grupo.add(manual_valor26);
		grupo.add(manual_valor27);
		grupo.add(manual_valor28);
		grupo.add(manual_valor29);
		grupo.add(manual_valor30);
		grupo.add(manual_valor31);
		grupo.add(manual_valor32);
		grupo.add(manual_valor33);
		grupo.add(manual_valor34);
		grupo.add(manual_valor35);
		grupo.add(manual_valor36);
		grupo.add(manual_valor37);
		grupo.add(manual_valor38);
		grupo.add(manual_valor39);
		grupo.add(manual_valor40);
		grupo.add(manual_valor41);
		grupo.add(manual_valor42);
		grupo.add(manual_valor43);
		grupo.add(manual_valor44);
		grupo.add(manual_valor45);
		grupo.add(manual_valor46);
		grupo.add(manual_valor47);
		grupo.add(manual_valor48);
		grupo.add(manual_valor49);
		grupo.add(manual_valor50);

		// ACL Elite buttons are added before the coagulation ones, which decides the shared
		// 'acl_activity' name.
		grupo.add(acl_time);
		grupo.add(acl_ratio);
		grupo.add(acl_inr);
		grupo.add(acl_activity);
		grupo.add(acl_concentration);

		grupo.add(coag_time);
		grupo.add(coag_ratio);
		grupo.add(coag_inr);
		grupo.add(coag_activity);
		grupo.add(coag_concentration);
		grupo.add(coagAtividadeConcentracao);
		grupo.add(coagFibrinogenioDerivado);

		// Spreadsheet buttons come after the electrolytes, so their 'Na' and 'K' lose to those.
		grupo.add(planilhaResultado_NA);
		grupo.add(planilhaResultado_MG);
		grupo.add(planilhaResultado_AL);
		grupo.add(planilhaResultado_P);
		grupo.add(planilhaResultado_S);
		grupo.add(planilhaResultado_K);
		grupo.add(planilhaResultado_CA);
		grupo.add(planilhaResultado_TI);
		grupo.add(planilhaResultado_FE);
		grupo.add(planilhaResultado_NI);
		grupo.add(planilhaResultado_CU);
		grupo.add(planilhaResultado_ZN);
		grupo.add(planilhaResultado_SR);
		grupo.add(planilhaResultado_SN);
		grupo.add(planilhaResultado_BA);
		grupo.add(planilhaResultado_PB);
		grupo.add(planilhaResultado_BI);
		grupo.add(planilhaResultado_U);
		grupo.add(planilhaResultado_LI);
		grupo.add(planilhaResultado_BE);
		grupo.add(planilhaResultado_B);
		grupo.add(planilhaResultado_CR);
		grupo.add(planilhaResultado_MN);
		grupo.add(planilhaResultado_CO);
		grupo.add(planilhaResultado_GE);
		grupo.add(planilhaResultado_AS);
		grupo.add(planilhaResultado_SE);
		grupo.add(planilhaResultado_ZR);
		grupo.add(planilhaResultado_AG);
		grupo.add(planilhaResultado_CD);
		grupo.add(planilhaResultado_SB);
		grupo.add(planilhaResultado_TL);
		grupo.add(planilhaResultado_HG);
		grupo.add(planilhaResultado_TE);
		grupo.add(planilhaResultado_W);
		grupo.add(planilhaResultado_V);
		grupo.add(planilhaResultado_MO);
		grupo.add(planilhaResultado_RB);
		grupo.add(planilhaResultado_FLUORETO);
		grupo.add(planilhaResultado_SI);
		grupo.add(planilhaResultado_DUREZA);
		grupo.add(planilhaResultado_SULFATO);
		grupo.add(planilhaResultado_CLORETO);
		grupo.add(planilhaResultado_PRAL);
		
		// MicroScan buttons: names, values, interpretations, systemic and urine groups, fifty
		// each.
		grupo.add(farmacoNome01);
		grupo.add(farmacoNome02);
		grupo.add(farmacoNome03);
		grupo.add(farmacoNome04);
		grupo.add(farmacoNome05);
		grupo.add(farmacoNome06);
		grupo.add(farmacoNome07);
		grupo.add(farmacoNome08);
		grupo.add(farmacoNome09);
		grupo.add(farmacoNome10);
		grupo.add(farmacoNome11);
		grupo.add(farmacoNome12);
		grupo.add(farmacoNome13);
		grupo.add(farmacoNome14);
		grupo.add(farmacoNome15);
		grupo.add(farmacoNome16);
		grupo.add(farmacoNome17);
		grupo.add(farmacoNome18);
		grupo.add(farmacoNome19);
		grupo.add(farmacoNome20);
		grupo.add(farmacoNome21);
		grupo.add(farmacoNome22);
		grupo.add(farmacoNome23);
		grupo.add(farmacoNome24);
		grupo.add(farmacoNome25);
		grupo.add(farmacoNome26);
		grupo.add(farmacoNome27);
		grupo.add(farmacoNome28);
		grupo.add(farmacoNome29);
		grupo.add(farmacoNome30);
		grupo.add(farmacoNome31);
		grupo.add(farmacoNome32);
		grupo.add(farmacoNome33);
		grupo.add(farmacoNome34);
		grupo.add(farmacoNome35);
		grupo.add(farmacoNome36);
		grupo.add(farmacoNome37);
		grupo.add(farmacoNome38);
		grupo.add(farmacoNome39);
		grupo.add(farmacoNome40);
		grupo.add(farmacoNome41);
		grupo.add(farmacoNome42);
		grupo.add(farmacoNome43);
		grupo.add(farmacoNome44);
		grupo.add(farmacoNome45);
		grupo.add(farmacoNome46);
		grupo.add(farmacoNome47);
		grupo.add(farmacoNome48);
		grupo.add(farmacoNome49);
		grupo.add(farmacoNome50);
		
		grupo.add(farmacoVlr01);
		grupo.add(farmacoVlr02);
		grupo.add(farmacoVlr03);
		grupo.add(farmacoVlr04);
		grupo.add(farmacoVlr05);
		grupo.add(farmacoVlr06);
		grupo.add(farmacoVlr07);
		grupo.add(farmacoVlr08);
		grupo.add(farmacoVlr09);
		grupo.add(farmacoVlr10);
		grupo.add(farmacoVlr11);
		grupo.add(farmacoVlr12);
		grupo.add(farmacoVlr13);
		grupo.add(farmacoVlr14);
		grupo.add(farmacoVlr15);
		grupo.add(farmacoVlr16);
		grupo.add(farmacoVlr17);
		grupo.add(farmacoVlr18);
		grupo.add(farmacoVlr19);
		grupo.add(farmacoVlr20);
		grupo.add(farmacoVlr21);
		grupo.add(farmacoVlr22);
		grupo.add(farmacoVlr23);
		grupo.add(farmacoVlr24);
		grupo.add(farmacoVlr25);
		grupo.add(farmacoVlr26);
		grupo.add(farmacoVlr27);
		grupo.add(farmacoVlr28);
		grupo.add(farmacoVlr29);
		grupo.add(farmacoVlr30);
		grupo.add(farmacoVlr31);
		grupo.add(farmacoVlr32);
		grupo.add(farmacoVlr33);
		grupo.add(farmacoVlr34);
		grupo.add(farmacoVlr35);
		grupo.add(farmacoVlr36);
		grupo.add(farmacoVlr37);
		grupo.add(farmacoVlr38);
		grupo.add(farmacoVlr39);
		grupo.add(farmacoVlr40);
		grupo.add(farmacoVlr41);
		grupo.add(farmacoVlr42);
		grupo.add(farmacoVlr43);
		grupo.add(farmacoVlr44);
		grupo.add(farmacoVlr45);
		grupo.add(farmacoVlr46);
		grupo.add(farmacoVlr47);
		grupo.add(farmacoVlr48);
		grupo.add(farmacoVlr49);
		grupo.add(farmacoVlr50);
		
		grupo.add(farmacoInterpretacao01);
		grupo.add(farmacoInterpretacao02);
		grupo.add(farmacoInterpretacao03);
		grupo.add(farmacoInterpretacao04);
		grupo.add(farmacoInterpretacao05);
		grupo.add(farmacoInterpretacao06);
		grupo.add(farmacoInterpretacao07);
		grupo.add(farmacoInterpretacao08);
		grupo.add(farmacoInterpretacao09);
		grupo.add(farmacoInterpretacao10);
		grupo.add(farmacoInterpretacao11);
		grupo.add(farmacoInterpretacao12);
		grupo.add(farmacoInterpretacao13);
		grupo.add(farmacoInterpretacao14);
		grupo.add(farmacoInterpretacao15);
		grupo.add(farmacoInterpretacao16);
		grupo.add(farmacoInterpretacao17);
		grupo.add(farmacoInterpretacao18);
		grupo.add(farmacoInterpretacao19);
		grupo.add(farmacoInterpretacao20);
		grupo.add(farmacoInterpretacao21);
		grupo.add(farmacoInterpretacao22);
		grupo.add(farmacoInterpretacao23);
		grupo.add(farmacoInterpretacao24);
		grupo.add(farmacoInterpretacao25);
		grupo.add(farmacoInterpretacao26);
		grupo.add(farmacoInterpretacao27);
		grupo.add(farmacoInterpretacao28);
		grupo.add(farmacoInterpretacao29);
		grupo.add(farmacoInterpretacao30);
		grupo.add(farmacoInterpretacao31);
		grupo.add(farmacoInterpretacao32);
		grupo.add(farmacoInterpretacao33);
		grupo.add(farmacoInterpretacao34);
		grupo.add(farmacoInterpretacao35);
		grupo.add(farmacoInterpretacao36);
		grupo.add(farmacoInterpretacao37);
		grupo.add(farmacoInterpretacao38);
		grupo.add(farmacoInterpretacao39);
		grupo.add(farmacoInterpretacao40);
		grupo.add(farmacoInterpretacao41);
		grupo.add(farmacoInterpretacao42);
		grupo.add(farmacoInterpretacao43);
		grupo.add(farmacoInterpretacao44);
		grupo.add(farmacoInterpretacao45);
		grupo.add(farmacoInterpretacao46);
		grupo.add(farmacoInterpretacao47);
		grupo.add(farmacoInterpretacao48);
		grupo.add(farmacoInterpretacao49);
		grupo.add(farmacoInterpretacao50);
		
		grupo.add(farmacoSystemic01);
		grupo.add(farmacoSystemic02);
		grupo.add(farmacoSystemic03);
		grupo.add(farmacoSystemic04);
		grupo.add(farmacoSystemic05);
		grupo.add(farmacoSystemic06);
		grupo.add(farmacoSystemic07);
		grupo.add(farmacoSystemic08);
		grupo.add(farmacoSystemic09);
		grupo.add(farmacoSystemic10);
		grupo.add(farmacoSystemic11);
		grupo.add(farmacoSystemic12);
		grupo.add(farmacoSystemic13);
		grupo.add(farmacoSystemic14);
		grupo.add(farmacoSystemic15);
		grupo.add(farmacoSystemic16);
		grupo.add(farmacoSystemic17);
		grupo.add(farmacoSystemic18);
		grupo.add(farmacoSystemic19);
		grupo.add(farmacoSystemic20);
		grupo.add(farmacoSystemic21);
		grupo.add(farmacoSystemic22);
		grupo.add(farmacoSystemic23);
		grupo.add(farmacoSystemic24);
		grupo.add(farmacoSystemic25);
		grupo.add(farmacoSystemic26);
		grupo.add(farmacoSystemic27);
		grupo.add(farmacoSystemic28);
		grupo.add(farmacoSystemic29);
		grupo.add(farmacoSystemic30);
		grupo.add(farmacoSystemic31);
		grupo.add(farmacoSystemic32);
		grupo.add(farmacoSystemic33);
		grupo.add(farmacoSystemic34);
		grupo.add(farmacoSystemic35);
		grupo.add(farmacoSystemic36);
		grupo.add(farmacoSystemic37);
		grupo.add(farmacoSystemic38);
		grupo.add(farmacoSystemic39);
		grupo.add(farmacoSystemic40);
		grupo.add(farmacoSystemic41);
		grupo.add(farmacoSystemic42);
		grupo.add(farmacoSystemic43);
		grupo.add(farmacoSystemic44);
		grupo.add(farmacoSystemic45);
		grupo.add(farmacoSystemic46);
		grupo.add(farmacoSystemic47);
		grupo.add(farmacoSystemic48);
		grupo.add(farmacoSystemic49);
		grupo.add(farmacoSystemic50);
		
		grupo.add(farmacoUrine01);
		grupo.add(farmacoUrine02);
		grupo.add(farmacoUrine03);
		grupo.add(farmacoUrine04);
		grupo.add(farmacoUrine05);
		grupo.add(farmacoUrine06);
		grupo.add(farmacoUrine07);
		grupo.add(farmacoUrine08);
		grupo.add(farmacoUrine09);
		grupo.add(farmacoUrine10);
		grupo.add(farmacoUrine11);
		grupo.add(farmacoUrine12);
		grupo.add(farmacoUrine13);
		grupo.add(farmacoUrine14);
		grupo.add(farmacoUrine15);
		grupo.add(farmacoUrine16);
		grupo.add(farmacoUrine17);
		grupo.add(farmacoUrine18);
		grupo.add(farmacoUrine19);
		grupo.add(farmacoUrine20);
		grupo.add(farmacoUrine21);
		grupo.add(farmacoUrine22);
		grupo.add(farmacoUrine23);
		grupo.add(farmacoUrine24);
		grupo.add(farmacoUrine25);
		grupo.add(farmacoUrine26);
		grupo.add(farmacoUrine27);
		grupo.add(farmacoUrine28);
		grupo.add(farmacoUrine29);
		grupo.add(farmacoUrine30);
		grupo.add(farmacoUrine31);
		grupo.add(farmacoUrine32);
		grupo.add(farmacoUrine33);
		grupo.add(farmacoUrine34);
		grupo.add(farmacoUrine35);
		grupo.add(farmacoUrine36);
		grupo.add(farmacoUrine37);
		grupo.add(farmacoUrine38);
		grupo.add(farmacoUrine39);
		grupo.add(farmacoUrine40);
		grupo.add(farmacoUrine41);
		grupo.add(farmacoUrine42);
		grupo.add(farmacoUrine43);
		grupo.add(farmacoUrine44);
		grupo.add(farmacoUrine45);
		grupo.add(farmacoUrine46);
		grupo.add(farmacoUrine47);
		grupo.add(farmacoUrine48);
		grupo.add(farmacoUrine49);
		grupo.add(farmacoUrine50);
		
		// Organism class and iCAP 6000 buttons.
		grupo.add(organismClass);
		grupo.add(method);
		grupo.add(user_name);
		grupo.add(comment);
		grupo.add(customID1);
		grupo.add(customID2);
		grupo.add(customID3);
		grupo.add(run_time);
		grupo.add(sample_type);
		grupo.add(mode);
		grupo.add(corr_factor);
		grupo.add(repeats);
		
		// Vitek 2 buttons, three per antimicrobial.
		grupo.add(rbMicAmicacina);
		grupo.add(rbDiamAmicacina);
		grupo.add(rbCatAmicacina);

		grupo.add(rbMicAmpicilina);
		grupo.add(rbDiamAmpicilina);
		grupo.add(rbCatAmpicilina);

		grupo.add(rbMicAmpicilinaSulbactam);
		grupo.add(rbDiamAmpicilinaSulbactam);
		grupo.add(rbCatAmpicilinaSulbactam);

		grupo.add(rbMicBLSE);
		grupo.add(rbDiamBLSE);
		grupo.add(rbCatBLSE);

		grupo.add(rbMicCefepima);
		grupo.add(rbDiamCefepima);
		grupo.add(rbCatCefepima);

		grupo.add(rbMicCefoxitina);
		grupo.add(rbDiamCefoxitina);
		grupo.add(rbCatCefoxitina);

		grupo.add(rbMicCeftazidima);
		grupo.add(rbDiamCeftazidima);
		grupo.add(rbCatCeftazidima);

		grupo.add(rbMicCeftriaxona);
		grupo.add(rbDiamCeftriaxona);
		grupo.add(rbCatCeftriaxona);

		grupo.add(rbMicCefuroxima);
		grupo.add(rbDiamCefuroxima);
		grupo.add(rbCatCefuroxima);

		grupo.add(rbMicCiprofloxacina);
		grupo.add(rbDiamCiprofloxacina);
		grupo.add(rbCatCiprofloxacina);

		grupo.add(rbMicColistina);
		grupo.add(rbDiamColistina);
		grupo.add(rbCatColistina);

		grupo.add(rbMicErtapenem);
		grupo.add(rbDiamErtapenem);
		grupo.add(rbCatErtapenem);

		grupo.add(rbMicGentamicina);
		grupo.add(rbDiamGentamicina);
		grupo.add(rbCatGentamicina);

		grupo.add(rbMicImipenem);
		grupo.add(rbDiamImipenem);
		grupo.add(rbCatImipenem);

		grupo.add(rbMicMeropenem);
		grupo.add(rbDiamMeropenem);
		grupo.add(rbCatMeropenem);

		grupo.add(rbMicPiperacilinaTazobactam);
		grupo.add(rbDiamPiperacilinaTazobactam);
		grupo.add(rbCatPiperacilinaTazobactam);

		grupo.add(rbMicTigeciclina);
		grupo.add(rbDiamTigeciclina);
		grupo.add(rbCatTigeciclina);


		grupo.add(rbMicBenzilpencilina);
		grupo.add(rbDiamBenzilpencilina);
		grupo.add(rbCatBenzilpencilina);

		grupo.add(rbMicClindamicina);
		grupo.add(rbDiamClindamicina);
		grupo.add(rbCatClindamicina);

		grupo.add(rbMicDaptomicina);
		grupo.add(rbDiamDaptomicina);
		grupo.add(rbCatDaptomicina);

		grupo.add(rbMicEritromicina);
		grupo.add(rbDiamEritromicina);
		grupo.add(rbCatEritromicina);

		grupo.add(rbMicLevofloxacina);
		grupo.add(rbDiamLevofloxacina);
		grupo.add(rbCatLevofloxacina);

		grupo.add(rbMicLinezolid);
		grupo.add(rbDiamLinezolid);
		grupo.add(rbCatLinezolid);

		grupo.add(rbMicNitrofurantoina);
		grupo.add(rbDiamNitrofurantoina);
		grupo.add(rbCatNitrofurantoina);

		grupo.add(rbMicOxacilina);
		grupo.add(rbDiamOxacilina);
		grupo.add(rbCatOxacilina);

		grupo.add(rbMicPrulifloxacina);
		grupo.add(rbDiamPrulifloxacina);
		grupo.add(rbCatPrulifloxacina);

		grupo.add(rbMicResistenciaClindamicina);
		grupo.add(rbDiamResistenciaClindamicina);
		grupo.add(rbCatResistenciaClindamicina);

		grupo.add(rbMicRifampicina);
		grupo.add(rbDiamRifampicina);
		grupo.add(rbCatRifampicina);

		grupo.add(rbMicTeicoplanina);
		grupo.add(rbDiamTeicoplanina);
		grupo.add(rbCatTeicoplanina);

		grupo.add(rbMicScreeningCefoxitina);
		grupo.add(rbDiamScreeningCefoxitina);
		grupo.add(rbCatScreeningCefoxitina);

		grupo.add(rbMicTrimetoprimSulfametoxazol);
		grupo.add(rbDiamTrimetoprimSulfametoxazol);
		grupo.add(rbCatTrimetoprimSulfametoxazol);


		grupo.add(rbMicAnfotericinaB);
		grupo.add(rbDiamAnfotericinaB);
		grupo.add(rbCatAnfotericinaB);

		grupo.add(rbMicCaspofungina);
		grupo.add(rbDiamCaspofungina);
		grupo.add(rbCatCaspofungina);

		grupo.add(rbMicFluconazol);
		grupo.add(rbDiamFluconazol);
		grupo.add(rbCatFluconazol);

		grupo.add(rbMicMicafungina);
		grupo.add(rbDiamMicafungina);
		grupo.add(rbCatMicafungina);

		grupo.add(rbMicVoriconazol);
		grupo.add(rbDiamVoriconazol);
		grupo.add(rbCatVoriconazol);


		grupo.add(rbMicVancomicina);
		grupo.add(rbDiamVancomicina);
		grupo.add(rbCatVancomicina);
		
		// Petrifilm buttons.
		grupo.add(contagemBruta);
		grupo.add(contagemEditada);
		grupo.add(contagemCalculada);
		
		grupo.add(contagemBrutaGas);
		grupo.add(contagemEditadaGas);
		grupo.add(contagemCalculadaGas);
		
		// Sysmex 550 XN and UN 3000 buttons.
		grupo.add(scat_wdfa);
		grupo.add(scat_wdf_cbc);
		grupo.add(dist_rbc);
		grupo.add(dist_plt);
		grupo.add(sf_dss_pxsf_fsc_p);
		grupo.add(hist_sf_fsc_p);
		grupo.add(cw_ssh_axcw_fsc_w);
		grupo.add(cw_fll_axcw_fsc_w);
		grupo.add(cb_flh_pxcb_fsc_p);
		grupo.add(sf_fll_wxsf_fll_a);
		grupo.add(cw_flh_pxcw_fsc_p);
		grupo.add(cw_ssh_pxcw_fll_p);
		grupo.add(hist_cw_ssh_p);
		
		
		// Cancelar only disposes; fechouOk keeps its false value, so ok() reports no confirmation.
		botaoCancelar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// OK confirms: fechouOk makes ok() true, and nenhum is cleared so getCampoSelecionado
		// reports the selection.
		botaoOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nenhum = false;
				fechouOk = true;
				dispose();
			}
		});

		// Remover marks the link as cleared and closes; afterwards ok() is true and
		// getCampoSelecionado returns null.
		botaoRemover.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removerRelacionamento();
				dispose();
			}
		});

		// The combo sits alone in the titled top panel, anchored left. weightx 1 lets its cell
		// take the row's width without stretching the combo, since fill stays NONE.
		topPanel.setBorder(BorderFactory.createTitledBorder("Desmembramento"));
		GridBagConstraints b = new GridBagConstraints();
		b.anchor = GridBagConstraints.WEST;
		b.weightx = 1;
		topPanel.add(box, b);
		topPanel.setEnabled(false);
		bottomPanel.add(botaoRemover);
		bottomPanel.add(botaoOk);
		bottomPanel.add(botaoCancelar);

		// Exames Simples grid: column 0 holds the result fields, column 1 the repetitions and the
		// flag, column 2 the Centaur fields, three rows each.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		simplesPanel.add(res_quanti, c);
		c.gridx = 0;
		c.gridy = 1;
		simplesPanel.add(res_quali, c);
		c.gridx = 0;
		c.gridy = 2;
		simplesPanel.add(data_resultado, c);

		c.gridx = 1;
		c.gridy = 0;
		simplesPanel.add(rep_quanti, c);
		c.gridx = 1;
		c.gridy = 1;
		simplesPanel.add(rep_quali, c);
		c.gridx = 1;
		c.gridy = 2;
		simplesPanel.add(flag_alerta, c);

		c.gridx = 2;
		c.gridy = 0;
		simplesPanel.add(centaur_indx, c);
		c.gridx = 2;
		c.gridy = 1;
		simplesPanel.add(centaur_coff, c);
		c.gridx = 2;
		c.gridy = 2;
		simplesPanel.add(centaur_rlu, c);

		JPanel pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		simplesPanel.add(pnl, c);

		// Tooltips can be set before the Hemograma components are placed; setToolTipText does not
		// depend on the component having a parent.
		setToolTipsHemograma();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;

		// Row 0 of hemoPanel: the leukocyte button spans columns 0 to 2 above the differential.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 3;
		c.gridheight = 1;
		hemoPanel.add(hemo_leuco, c);

		// Column 0 holds the '%' buttons in rows 1 to 27. The '#' buttons in column 1 and the
		// labels in column 2 repeat exactly this row sequence, so a new cell type needs one line
		// in each of the three blocks at the same row.
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		hemoPanel.add(hemo_blast_per, c);
		c.gridx = 0;
		c.gridy = 2;
		hemoPanel.add(hemo_basto_per, c);
		c.gridx = 0;
		c.gridy = 3;
		hemoPanel.add(hemo_segme_per, c);
		c.gridx = 0;
		c.gridy = 4;
		hemoPanel.add(hemo_mmiel_per, c);
		c.gridx = 0;
		c.gridy = 5;
		hemoPanel.add(hemo_mielo_per, c);
		c.gridx = 0;
		c.gridy = 6;
		hemoPanel.add(hemo_pmiel_per, c);
		c.gridx = 0;
		c.gridy = 7;
		hemoPanel.add(hemo_linft_per, c);
		c.gridx = 0;
		c.gridy = 8;
		hemoPanel.add(hemo_linfa_per, c);
		c.gridx = 0;
		c.gridy = 9;
		hemoPanel.add(hemo_monoc_per, c);
		c.gridx = 0;
		c.gridy = 10;
		hemoPanel.add(hemo_eosin_per, c);
		c.gridx = 0;
		c.gridy = 11;
		hemoPanel.add(hemo_basof_per, c);
		c.gridx = 0;
		c.gridy = 12;
		hemoPanel.add(hemo_neut_per, c);
		c.gridx = 0;
		c.gridy = 13;
		hemoPanel.add(hemo_naocorada_per, c);

		// From row 14 on, rows advance with gridy++: gra is row 14, mid row 16, and inr ends at
		// row 27.
		c.gridx = 0;
		c.gridy = 14;
		hemoPanel.add(hemo_gra_per, c);
		c.gridy++;
		hemoPanel.add(hemo_celmed_per, c);
		c.gridy++;
		hemoPanel.add(hemo_mid_per, c);
		c.gridy++;
		hemoPanel.add(hemo_ig_per, c);
		c.gridy++;
		hemoPanel.add(hemo_mxd_per, c);
		c.gridy++;
		hemoPanel.add(hemo_reticulocitos_per, c);
		c.gridy++;
		hemoPanel.add(hemo_lic_per, c);
		c.gridy++;
		hemoPanel.add(hemo_pmn_per, c);
		c.gridy++;
		hemoPanel.add(hemo_neu_bf_per, c);
		c.gridy++;
		hemoPanel.add(hemo_mn_per, c);
		c.gridy++;
		hemoPanel.add(hemo_aly_per, c);

		c.gridy++;
		hemoPanel.add(hemo_nrbc_per, c);
		c.gridy++;
		hemoPanel.add(hemo_eos_bf_per, c);
		c.gridy++;
		hemoPanel.add(hemo_inr_per, c);

		// Column 1: the '#' buttons, in the same rows as the '%' buttons.
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		hemoPanel.add(hemo_blast_con, c);
		c.gridx = 1;
		c.gridy = 2;
		hemoPanel.add(hemo_basto_con, c);
		c.gridx = 1;
		c.gridy = 3;
		hemoPanel.add(hemo_segme_con, c);
		c.gridx = 1;
		c.gridy = 4;
		hemoPanel.add(hemo_mmiel_con, c);
		c.gridx = 1;
		c.gridy = 5;
		hemoPanel.add(hemo_mielo_con, c);
		c.gridx = 1;
		c.gridy = 6;
		hemoPanel.add(hemo_pmiel_con, c);
		c.gridx = 1;
		c.gridy = 7;
		hemoPanel.add(hemo_linft_con, c);
		c.gridx = 1;
		c.gridy = 8;
		hemoPanel.add(hemo_linfa_con, c);
		c.gridx = 1;
		c.gridy = 9;
		hemoPanel.add(hemo_monoc_con, c);
		c.gridx = 1;
		c.gridy = 10;
		hemoPanel.add(hemo_eosin_con, c);
		c.gridx = 1;
		c.gridy = 11;
		hemoPanel.add(hemo_basof_con, c);
		c.gridx = 1;
		c.gridy = 12;
		hemoPanel.add(hemo_neut_con, c);
		c.gridx = 1;
		c.gridy = 13;
		hemoPanel.add(hemo_naocorada_con, c);

		c.gridx = 1;
		c.gridy = 14;
		hemoPanel.add(hemo_gra_con, c);
		c.gridy++;
		hemoPanel.add(hemo_celmed_con, c);
		c.gridy++;
		hemoPanel.add(hemo_mid_con, c);
		c.gridy++;
		hemoPanel.add(hemo_ig_con, c);
		c.gridy++;
		hemoPanel.add(hemo_mxd_con, c);
		c.gridy++;
		hemoPanel.add(hemo_reticulocitos_con, c);
		c.gridy++;
		hemoPanel.add(hemo_lic_con, c);
		c.gridy++;
		hemoPanel.add(hemo_pmn_con, c);
		c.gridy++;
		hemoPanel.add(hemo_neu_bf_con, c);
		c.gridy++;
		hemoPanel.add(hemo_mn_con, c);
		c.gridy++;
		hemoPanel.add(hemo_aly_con, c);

		c.gridy++;
		hemoPanel.add(hemo_nrbc_con, c);
		c.gridy++;
		hemoPanel.add(hemo_eos_bf_con, c);
		c.gridy++;
		hemoPanel.add(hemo_inr_con, c);

		// Column 2: the row labels; row 16 uses hemo_conmid_lab beside the hemo_mid_ buttons.
		c.gridx = 2;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		hemoPanel.add(hemo_blast_lab, c);
		c.gridx = 2;
		c.gridy = 2;
		hemoPanel.add(hemo_basto_lab, c);
		c.gridx = 2;
		c.gridy = 3;
		hemoPanel.add(hemo_segme_lab, c);
		c.gridx = 2;
		c.gridy = 4;
		hemoPanel.add(hemo_mmiel_lab, c);
		c.gridx = 2;
		c.gridy = 5;
		hemoPanel.add(hemo_mielo_lab, c);
		c.gridx = 2;
		c.gridy = 6;
		hemoPanel.add(hemo_pmiel_lab, c);
		c.gridx = 2;
		c.gridy = 7;
		hemoPanel.add(hemo_linft_lab, c);
		c.gridx = 2;
		c.gridy = 8;
		hemoPanel.add(hemo_linfa_lab, c);
		c.gridx = 2;
		c.gridy = 9;
		hemoPanel.add(hemo_monoc_lab, c);
		c.gridx = 2;
		c.gridy = 10;
		hemoPanel.add(hemo_eosin_lab, c);
		c.gridx = 2;
		c.gridy = 11;
		hemoPanel.add(hemo_basof_lab, c);
		c.gridx = 2;
		c.gridy = 12;
		hemoPanel.add(hemo_neut_lab, c);
		c.gridx = 2;
		c.gridy = 13;
		hemoPanel.add(hemo_celNaoCorada_lab, c);

		c.gridx = 2;
		c.gridy = 14;
		hemoPanel.add(hemo_gra_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_celmed_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_conmid_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_ig_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_mxd_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_reticulocitos_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_lic_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_pmn_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_neu_bf_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_mn_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_aly_lab, c);

		c.gridy++;
		hemoPanel.add(hemo_nrbc_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_eos_bf_lab, c);
		c.gridy++;
		hemoPanel.add(hemo_inr_lab, c);

		// Column 3, rows 0 to 15. weightx 1 makes this column and column 4 take the extra width.
		c.weightx = 1;
		c.gridx = 3;
		c.gridy = 0;
		c.gridheight = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		hemoPanel.add(hemo_hemacias, c);
		c.gridx = 3;
		c.gridy = 1;
		hemoPanel.add(hemo_hemoglob, c);
		c.gridx = 3;
		c.gridy = 2;
		hemoPanel.add(hemo_hematocr, c);
		c.gridx = 3;
		c.gridy = 3;
		hemoPanel.add(hemo_vcm, c);
		c.gridx = 3;
		c.gridy = 4;
		hemoPanel.add(hemo_hcm, c);
		c.gridx = 3;
		c.gridy = 5;
		hemoPanel.add(hemo_chcm, c);
		c.gridx = 3;
		c.gridy = 6;
		hemoPanel.add(hemo_mchc, c);
		c.gridx = 3;
		c.gridy = 7;
		hemoPanel.add(hemo_rdw, c);
		c.gridx = 3;
		c.gridy = 8;
		hemoPanel.add(hemo_rdwa, c);
		c.gridx = 3;
		c.gridy = 9;
		hemoPanel.add(hemo_hdw, c);

		c.gridx = 3;
		c.gridy = 10;
		hemoPanel.add(hemo_basofilia, c);

		c.gridx = 3;
		c.gridy = 11;
		hemoPanel.add(hemo_plaquetas_lcc, c);
		c.gridx = 3;
		c.gridy = 12;
		hemoPanel.add(hemo_plaquetas_lcr, c);
		c.gridx = 3;
		c.gridy = 13;
		hemoPanel.add(hemo_wbc_bf, c);
		c.gridx = 3;
		c.gridy = 14;
		hemoPanel.add(hemo_rbc_bf, c);
		c.gridx = 3;
		c.gridy = 15;
		hemoPanel.add(hemo_irf, c);

		// Column 4, rows 0 to 17: platelet, flag, calibration gain and quality-control fields.
		c.weightx = 1;
		c.gridx = 4;
		c.gridy = 0;
		c.gridheight = 1;
		c.weighty = 0;
		hemoPanel.add(hemo_plaquetas, c);
		c.gridx = 4;
		c.gridy = 1;
		hemoPanel.add(hemo_plaquetas_relacao, c);
		c.gridx = 4;
		c.gridy = 2;
		hemoPanel.add(hemo_vpm, c);
		c.gridx = 4;
		c.gridy = 3;
		hemoPanel.add(hemo_pct, c);
		c.gridx = 4;
		c.gridy = 4;
		hemoPanel.add(hemo_tht, c);
		c.gridx = 4;
		c.gridy = 5;
		hemoPanel.add(hemo_rdw_sd, c);
		c.gridx = 4;
		c.gridy = 6;
		hemoPanel.add(hemo_rdw_cv, c);
		c.gridx = 4;
		c.gridy = 7;
		hemoPanel.add(hemo_pdw, c);

		c.gridx = 4;
		c.gridy = 8;
		hemoPanel.add(hemo_flags, c);

		c.gridx = 4;
		c.gridy = 9;
		hemoPanel.add(hemo_gain_las_diff, c);

		c.gridx = 4;
		c.gridy = 10;
		hemoPanel.add(hemo_gain_mas_diff, c);

		c.gridx = 4;
		c.gridy = 11;
		hemoPanel.add(hemo_gain_las_baso, c);

		c.gridx = 4;
		c.gridy = 12;
		hemoPanel.add(hemo_gain_mas_baso, c);

		c.gridx = 4;
		c.gridy = 13;
		hemoPanel.add(hemo_gran_x, c);

		c.gridx = 4;
		c.gridy = 14;
		hemoPanel.add(hemo_gran_y, c);

		c.gridx = 4;
		c.gridy = 15;
		hemoPanel.add(hemo_wbc_ba_x, c);

		c.gridx = 4;
		c.gridy = 16;
		hemoPanel.add(hemo_wbc_ba_y, c);

		c.gridx = 4;
		c.gridy = 17;
		hemoPanel.add(hemo_eritob_per, c);

		// The Urina tab uses its own constraints object inside configuraAbaUrina, so c is
		// unaffected.
		configuraAbaUrina();

		// GridBagLayout copies the constraints on every add, so reusing c is allowed. Every field
		// not set again keeps its value from the last panel, hence the resets here.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		uroculturaPanel.add(urocultura_resultado, c);
		c.gridx = 0;
		c.gridy = 1;
		uroculturaPanel.add(urocultura_resistencia, c);
		c.gridx = 0;
		c.gridy = 2;
		uroculturaPanel.add(urocultura_charge_bacterial, c);
		c.gridx = 0;
		c.gridy = 3;
		uroculturaPanel.add(urocultura_bacterial_count, c);
		c.gridx = 0;
		c.gridy = 4;
		uroculturaPanel.add(urocultura_status_amostra, c);
		c.gridx = 0;
		c.gridy = 5;
		uroculturaPanel.add(urocultura_tipo_exame, c);
		c.gridx = 0;
		c.gridy = 6;
		uroculturaPanel.add(urocultura_antibiotico, c);

		// An empty panel with weight 1 in both directions takes the space below the last row,
		// keeping the buttons packed at the top left; most tabs end this way.
		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = 6;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		uroculturaPanel.add(pnl, c);

		// Observação grid: two columns of ten rows.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		obsPanel.add(observacao_01, c);
		c.gridx = 0;
		c.gridy = 1;
		obsPanel.add(observacao_02, c);
		c.gridx = 0;
		c.gridy = 2;
		obsPanel.add(observacao_03, c);
		c.gridx = 0;
		c.gridy = 3;
		obsPanel.add(observacao_04, c);
		c.gridx = 0;
		c.gridy = 4;
		obsPanel.add(observacao_05, c);
		c.gridx = 0;
		c.gridy = 5;
		obsPanel.add(observacao_06, c);
		c.gridx = 0;
		c.gridy = 6;
		obsPanel.add(observacao_07, c);
		c.gridx = 0;
		c.gridy = 7;
		obsPanel.add(observacao_08, c);
		c.gridx = 0;
		c.gridy = 8;
		obsPanel.add(observacao_09, c);
		c.gridx = 0;
		c.gridy = 9;
		obsPanel.add(observacao_10, c);

		c.gridx = 1;
		c.gridy = 0;
		obsPanel.add(observacao_11, c);
		c.gridx = 1;
		c.gridy = 1;
		obsPanel.add(observacao_12, c);
		c.gridx = 1;
		c.gridy = 2;
		obsPanel.add(observacao_13, c);
		c.gridx = 1;
		c.gridy = 3;
		obsPanel.add(observacao_14, c);
		c.gridx = 1;
		c.gridy = 4;
		obsPanel.add(observacao_15, c);
		c.gridx = 1;
		c.gridy = 5;
		obsPanel.add(observacao_16, c);
		c.gridx = 1;
		c.gridy = 6;
		obsPanel.add(observacao_17, c);
		c.gridx = 1;
		c.gridy = 7;
		obsPanel.add(observacao_18, c);
		c.gridx = 1;
		c.gridy = 8;
		obsPanel.add(observacao_19, c);
		c.gridx = 1;
		c.gridy = 9;
		// weighty 1 on the last row gives that row all spare height, so with NORTHWEST anchoring
		// the rows above stay at the top without a filler panel.
		c.weighty = 1;
		obsPanel.add(observacao_20, c);

		// Hemoglobina grid: label in column 0, R.Time in column 1, Area % in column 2, one row per
		// fraction (rows 0 to 9), the total on row 10 and a filler on row 11.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		hemoglobPanel.add(hemoglob_a1a, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_a1a_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_a1a_area, c);
		c.gridx = 0;
		c.gridy = 1;
		hemoglobPanel.add(hemoglob_a1b, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_a1b_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_a1b_area, c);
		c.gridx = 0;
		c.gridy = 2;
		hemoglobPanel.add(hemoglob_la1cchb1, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_la1cchb1_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_la1cchb1_area, c);
		c.gridx = 0;
		c.gridy = 3;
		hemoglobPanel.add(hemoglob_a1c, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_a1c_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_a1c_area, c);
		c.gridx = 0;
		c.gridy = 4;
		hemoglobPanel.add(hemoglob_p3, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_p3_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_p3_area, c);
		c.gridx = 0;
		c.gridy = 5;
		hemoglobPanel.add(hemoglob_a0, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_a0_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_a0_area, c);
		c.gridx = 0;
		c.gridy = 6;
		hemoglobPanel.add(hemoglob_f, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_f_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_f_area, c);
		c.gridx = 0;
		c.gridy = 7;
		hemoglobPanel.add(hemoglob_variant_window, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_variant_window_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_variant_window_area, c);
		c.gridx = 0;
		c.gridy = 8;
		hemoglobPanel.add(hemoglob_s_window, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_s_window_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_s_window_area, c);
		c.gridx = 0;
		c.gridy = 9;
		hemoglobPanel.add(hemoglob_c_window, c);
		c.gridx = 1;
		hemoglobPanel.add(hemoglob_c_window_time, c);
		c.gridx = 2;
		hemoglobPanel.add(hemoglob_c_window_area, c);
		c.gridx = 0;
		c.gridy = 10;
		hemoglobPanel.add(hemoglob_total_area, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 11;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		hemoglobPanel.add(pnl, c);

		// Eletroforese grid starting at row 1: '%' in column 0, '#' in column 1, fraction labels
		// in column 2.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		eletroforesePanel.add(eletroforese_albumina_porcentagem, c);
		c.gridx = 0;
		c.gridy = 2;
		eletroforesePanel.add(eletroforese_alfa1_porcentagem, c);
		c.gridx = 0;
		c.gridy = 3;
		eletroforesePanel.add(eletroforese_alfa2_porcentagem, c);
		c.gridx = 0;
		c.gridy = 4;
		eletroforesePanel.add(eletroforese_beta_porcentagem, c);
		c.gridx = 0;
		c.gridy = 5;
		eletroforesePanel.add(eletroforese_gama_porcentagem, c);

		c.gridx = 1;
		c.gridy = 1;
		c.weighty = 0;
		eletroforesePanel.add(eletroforese_albumina_contagem, c);
		c.gridx = 1;
		c.gridy = 2;
		eletroforesePanel.add(eletroforese_alfa1_contagem, c);
		c.gridx = 1;
		c.gridy = 3;
		eletroforesePanel.add(eletroforese_alfa2_contagem, c);
		c.gridx = 1;
		c.gridy = 4;
		eletroforesePanel.add(eletroforese_beta_contagem, c);
		c.gridx = 1;
		c.gridy = 5;
		eletroforesePanel.add(eletroforese_gama_contagem, c);

		c.gridx = 2;
		c.gridy = 1;
		c.gridheight = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		eletroforesePanel.add(eletroforese_albumina, c);
		c.gridx = 2;
		c.gridy = 2;
		eletroforesePanel.add(eletroforese_alfa1, c);
		c.gridx = 2;
		c.gridy = 3;
		eletroforesePanel.add(eletroforese_alfa2, c);
		c.gridx = 2;
		c.gridy = 4;
		eletroforesePanel.add(eletroforese_beta, c);
		c.gridx = 2;
		c.gridy = 5;
		eletroforesePanel.add(eletroforese_gama, c);

		// Totals and image fields span the three columns on rows 6 to 9 below the fractions; the
		// filler follows on row 10.
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.WEST;
		eletroforesePanel.add(eletroforese_proteinas_totais, c);
		c.gridx = 0;
		c.gridy = 7;
		eletroforesePanel.add(eletroforese_relacao_ag, c);
		c.gridx = 0;
		c.gridy = 8;
		eletroforesePanel.add(eletroforese_imagem_grafico, c);
		c.gridx = 0;
		c.gridy = 9;
		eletroforesePanel.add(eletroforese_imagem_curva, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 10;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		eletroforesePanel.add(pnl, c);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		hitogramaPadrao.add(histograma_wbc, c);
		c.gridy++;
		hitogramaPadrao.add(histograma_wbc, c);
		c.gridy++;
		hitogramaPadrao.add(histograma_plt, c);
		c.gridy++;
		hitogramaPadrao.add(histograma_rbc, c);

		pnl = new JPanel();
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		hitogramaPadrao.add(pnl, c);

		// Cell-Dyn sub-tab: six buttons, one per row.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		hitogramaCellDyn.add(celldyn_histograma_wb1, c);
		c.gridx = 0;
		c.gridy = 1;
		hitogramaCellDyn.add(celldyn_histograma_wb2, c);
		c.gridx = 0;
		c.gridy = 2;
		hitogramaCellDyn.add(celldyn_histograma_plt, c);
		c.gridx = 0;
		c.gridy = 3;
		hitogramaCellDyn.add(celldyn_histograma_rbc, c);
		c.gridx = 0;
		c.gridy = 4;
		hitogramaCellDyn.add(celldyn_histograma_wic, c);
		c.gridx = 0;
		c.gridy = 5;
		hitogramaCellDyn.add(celldyn_histograma_noc, c);
		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		hitogramaCellDyn.add(pnl, c);

		// Pentra sub-tab: six buttons, one per row.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		hitogramaPentra.add(pentra_histograma_wbc, c);
		c.gridx = 0;
		c.gridy = 1;
		hitogramaPentra.add(pentra_histograma_rbc, c);
		c.gridx = 0;
		c.gridy = 2;
		hitogramaPentra.add(pentra_histograma_plt, c);
		c.gridx = 0;
		c.gridy = 3;
		hitogramaPentra.add(pentra_histograma_bas, c);

		c.gridx = 0;
		c.gridy = 4;
		hitogramaPentra.add(pentra_histograma_lmne_matrix, c);

		c.gridx = 0;
		c.gridy = 5;
		hitogramaPentra.add(pentra_histograma_reticulocyte_matrix, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		hitogramaPentra.add(pnl, c);

		// Mindray BC sub-tab: four rows and a filler at row 6.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		histogramaBc.add(bc_histograma_wbc, c);
		c.gridx = 0;
		c.gridy = 1;
		histogramaBc.add(bc_histograma_rbc, c);
		c.gridx = 0;
		c.gridy = 2;
		histogramaBc.add(bc_histograma_plt, c);
		c.gridx = 0;
		c.gridy = 3;
		histogramaBc.add(bc_histograma_dif, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramaBc.add(pnl, c);

		// Sysmex XT sub-tab: four rows and a filler at row 6.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		histogramaSysmex.add(sysmex_histograma_rbc, c);
		c.gridx = 0;
		c.gridy = 1;
		histogramaSysmex.add(sysmex_histograma_plt, c);
		c.gridx = 0;
		c.gridy = 2;
		histogramaSysmex.add(sysmex_histograma_scat_dif, c);
		c.gridx = 0;
		c.gridy = 3;
		histogramaSysmex.add(sysmex_histograma_scat_wbc, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramaSysmex.add(pnl, c);


		// BF-6900 sub-tab: four rows and a filler at row 6.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		histogramaBf6900.add(bf6900HistogramaRbc, c);
		c.gridx = 0;
		c.gridy = 1;
		histogramaBf6900.add(bf6900HistogramaPlt, c);
		c.gridx = 0;
		c.gridy = 2;
		histogramaBf6900.add(bf6900HistogramaDif, c);
		c.gridx = 0;
		c.gridy = 3;
		histogramaBf6900.add(bf6900HistogramaWbc, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramaBf6900.add(pnl, c);

		// Urit BH 70P sub-tab: ten Urit rows followed by six Erba rows, counted with gridy++ so
		// they occupy rows 0 to 15, and a filler at row 16.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		histogramaUritBh70P.add(urit_bh70p_wbc_histogram_left_line, c);
		c.gridy++;
		histogramaUritBh70P.add(urit_bh70p_wbc_histogram_right_line, c);
		c.gridy++;
		histogramaUritBh70P.add(urit_bh70p_wbc_histogram_middle_line, c);
		c.gridy++;
		histogramaUritBh70P.add(urit_bh70p_wbc_histogram, c);
		c.gridy++;
		histogramaUritBh70P.add(urit_bh70p_rbc_histogram_left_line, c);
		c.gridy++;
		histogramaUritBh70P.add(urit_bh70p_rbc_histogram_right_line, c);
		c.gridy++;
		histogramaUritBh70P.add(urit_bh70p_rbc_histogram, c);
		c.gridy++;
		histogramaUritBh70P.add(urit_bh70p_plt_histogram_left_line, c);
		c.gridy++;
		histogramaUritBh70P.add(urit_bh70p_plt_histogram_right_line, c);
		c.gridy++;
		histogramaUritBh70P.add(urit_bh70p_plt_histogram, c);
		
		c.gridy++;
		histogramaUritBh70P.add(erba_hh560_wbc_scattergram_ls_ms, c);
		c.gridy++;
		histogramaUritBh70P.add(erba_hh560_wbc_scattergram_ls_hs, c);
		c.gridy++;
		histogramaUritBh70P.add(erba_hh560_wbc_scattergram_hs_ms, c);
		c.gridy++;
		histogramaUritBh70P.add(erba_hh560_baso_scattergram_ls_ms, c);
		c.gridy++;
		histogramaUritBh70P.add(erba_hh560_baso_scattergram_ls_hs, c);
		c.gridy++;
		histogramaUritBh70P.add(erba_hh560_baso_scattergram_hs_ms, c);

		pnl = new JPanel();
		c.gridy++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramaUritBh70P.add(pnl, c);

		// LH 750 sub-tab: three rows and a filler at row 6.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		histogramalh750.add(lh750_histograma_pltf, c);
		c.gridx = 0;
		c.gridy = 1;
		histogramalh750.add(lh750_histograma_plth, c);
		c.gridx = 0;
		c.gridy = 2;
		histogramalh750.add(lh750_histograma_rbc, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramalh750.add(pnl, c);

		// Sysmex UF 1000i sub-tab: three rows and a filler at row 6.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		histogramaSysmexUF1000i.add(sysmexUF_histograma_rbc, c);
		c.gridx = 0;
		c.gridy = 1;
		histogramaSysmexUF1000i.add(sysmexUF_histograma_wbc, c);
		c.gridx = 0;
		c.gridy = 2;
		histogramaSysmexUF1000i.add(sysmexUF_histograma_sperm, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramaSysmexUF1000i.add(pnl, c);
		// Sysmex 550 XN sub-tab: four rows and a filler at row 5.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		sysmex550XN.add(scat_wdfa, c);
		c.gridx = 0;
		c.gridy = 1;
		sysmex550XN.add(scat_wdf_cbc, c);
		c.gridx = 0;
		c.gridy = 2;
		sysmex550XN.add(dist_rbc, c);
		c.gridx = 0;
		c.gridy = 3;
		sysmex550XN.add(dist_plt, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		sysmex550XN.add(pnl, c);
		// Sysmex UN 3000 sub-tab: nine rows (0 to 8); the gridy++ after the last one puts the
		// filler at row 9.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		histogramaSysmexUN3000.add(sf_dss_pxsf_fsc_p, c);
		c.gridy++;
		histogramaSysmexUN3000.add(hist_sf_fsc_p, c);
		c.gridy++;
		histogramaSysmexUN3000.add(cw_ssh_axcw_fsc_w, c);
		c.gridy++;
		histogramaSysmexUN3000.add(cw_fll_axcw_fsc_w, c);
		c.gridy++;
		histogramaSysmexUN3000.add(cb_flh_pxcb_fsc_p, c);
		c.gridy++;
		histogramaSysmexUN3000.add(sf_fll_wxsf_fll_a, c);
		c.gridy++;
		histogramaSysmexUN3000.add(cw_flh_pxcw_fsc_p, c);
		c.gridy++;
		histogramaSysmexUN3000.add(cw_ssh_pxcw_fll_p, c);
		c.gridy++;
		histogramaSysmexUN3000.add(hist_cw_ssh_p, c);
		c.gridy++;
		
		pnl = new JPanel();
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramaSysmexUN3000.add(pnl, c);
		
		// VidaCount 510 sub-tab: three rows and a filler at row 5.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		vidacount510.add(vc510_histograma_wbc, c);
		c.gridx = 0;
		c.gridy = 1;
		vidacount510.add(vc510_histograma_rbc, c);
		c.gridx = 0;
		c.gridy = 2;
		vidacount510.add(vc510_histograma_plt, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		vidacount510.add(pnl, c);

		// Urit 5160 sub-tab: seven rows and a filler at row 7.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		urit5160.add(urit5160_histograma_wbc, c);
		c.gridx = 0;
		c.gridy = 1;
		urit5160.add(urit5160_histograma_rbc, c);
		c.gridx = 0;
		c.gridy = 2;
		urit5160.add(urit5160_histograma_plt, c);
		c.gridx = 0;
		c.gridy = 3;
		urit5160.add(urit5160_histograma_s0, c);
		c.gridx = 0;
		c.gridy = 4;
		urit5160.add(urit5160_diffscattergram_s0_s10, c);
		c.gridx = 0;
		c.gridy = 5;
		urit5160.add(urit5160_scattergram_s0_s90, c);
		c.gridx = 0;
		c.gridy = 6;
		urit5160.add(urit5160_diffscattergram_s90_s90, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		urit5160.add(pnl, c);

		// Maxcell 500D Vet sub-tab: six rows and, after gridy++, a filler at row 6.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		maxcell500dvet.add(maxcell500dvet_histograma_wbc, c);
		c.gridy++;
		maxcell500dvet.add(maxcell500dvet_histograma_rbc, c);
		c.gridy++;
		maxcell500dvet.add(maxcell500dvet_histograma_plt, c);
		c.gridy++;
		maxcell500dvet.add(maxcell500dvet_diffscattergram_hs_ms, c);
		c.gridy++;
		maxcell500dvet.add(maxcell500dvet_scattergram_ls_ms, c);
		c.gridy++;
		maxcell500dvet.add(maxcell500dvet_diffscattergram_ls_ms, c);

		pnl = new JPanel();
		c.gridy++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		maxcell500dvet.add(pnl, c);

		// A fresh constraints object for the gasometry grid, which fills six columns from the top;
		// each gridx++ followed by gridy = 0 starts the next column.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		gasometriaPanel.add(gasometria_ph, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_po2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_pco2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_hct, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_na, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_k, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ca, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_cl, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_thb, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_so2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_o2hb, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_cohb, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_methb, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_hhb, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_bili, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_glu, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_lac, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_temperature, c);
		// Next column, restarting at row 0.
		c.gridx++;
		c.gridy = 0;
		gasometriaPanel.add(gasometria_urea, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_baro, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_h, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_chco3, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ctco2p, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_be, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_beact, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_beecf, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_bb, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_so2c, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_p50, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_fo2hb, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_cto2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ctco2b, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_phst, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_chco3st, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_pao2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_hbi, c);
		c.gridx++;
		c.gridy = 0;
		gasometriaPanel.add(gasometria_aado2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_aao2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_avdo2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ri, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_qsqt, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_oer, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_nica, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ag, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_pht, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_cht, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_pco2t, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_po2t, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_pao2t, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_aado2t, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_aao2t, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_rit, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_hctc, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_pef, c);
		c.gridx++;
		c.gridy = 0;
		gasometriaPanel.add(gasometria_mchc, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_osm, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_bo2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_bun, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_qt, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_pfindex, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_allentest, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_pattemp, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_r, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_fio2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_thbe, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_hbfactor, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_24hurine, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ventmode, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_vt, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_mv, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_pip, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_dosage, c);
		c.gridx++;
		c.gridy = 0;
		gasometriaPanel.add(gasometria_ti, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_te, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_srate, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_arate, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_peep, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_map, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_flow, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ageaf, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_datedrawn, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_timedrawn, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_datechanged, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_timechanged, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_department, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_acceptedby, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_billingcode, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_remark, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ica, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ch, c);

		c.gridx++;
		c.gridy = 0;
		gasometriaPanel.add(gasometria_ithb, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_co2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_ctco2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_cbevt, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_cbevv, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_co2sat, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_caado2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_caa, c);

		c.gridy++;
		gasometriaPanel.add(gasometria_anion_gap, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_anion_gap_k, c);

		c.gridy++;
		gasometriaPanel.add(gasometria_hco3, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_hco3std, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_tco2, c);
		c.gridy++;
		gasometriaPanel.add(gasometria_beb, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 6;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		gasometriaPanel.add(pnl, c);

		// A1c tab: eight rows (0 to 7) and a filler at row 8.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		a1cPanel.add(a1c_a1a, c);
		c.gridy++;
		a1cPanel.add(a1c_a1b, c);
		c.gridy++;
		a1cPanel.add(a1c_f, c);
		c.gridy++;
		a1cPanel.add(a1c_la1c_plus, c);
		c.gridy++;
		a1cPanel.add(a1c_sa1c, c);
		c.gridy++;
		a1cPanel.add(a1c_ao, c);
		c.gridy++;
		a1cPanel.add(a1c_hbs, c);
		c.gridy++;
		a1cPanel.add(a1c_total_a1, c);
		pnl = new JPanel();
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		a1cPanel.add(pnl, c);

		// Manual tab: ten rows per column; after each tenth value, gridx++ and gridy = 0 start the
		// next column.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		manualPanel.add(manual_valor1, c);
		c.gridy++;
		manualPanel.add(manual_valor2, c);
		c.gridy++;
		manualPanel.add(manual_valor3, c);
		c.gridy++;
		manualPanel.add(manual_valor4, c);
		c.gridy++;
		manualPanel.add(manual_valor5, c);
		c.gridy++;
		manualPanel.add(manual_valor6, c);
		c.gridy++;
		manualPanel.add(manual_valor7, c);
		c.gridy++;
		manualPanel.add(manual_valor8, c);
		c.gridy++;
		manualPanel.add(manual_valor9, c);
		c.gridy++;
		manualPanel.add(manual_valor10, c);
		c.gridx++;
		c.gridy = 0;
		manualPanel.add(manual_valor11, c);
		c.gridy++;
		manualPanel.add(manual_valor12, c);
		c.gridy++;
		manualPanel.add(manual_valor13, c);
		c.gridy++;
		manualPanel.add(manual_valor14, c);
		c.gridy++;
		manualPanel.add(manual_valor15, c);
		c.gridy++;
		manualPanel.add(manual_valor16, c);
		c.gridy++;
		manualPanel.add(manual_valor17, c);
		c.gridy++;
		manualPanel.add(manual_valor18, c);
		c.gridy++;
		manualPanel.add(manual_valor19, c);
		c.gridy++;
		manualPanel.add(manual_valor20, c);
		c.gridx++;
		c.gridy = 0;
		manualPanel.add(manual_valor21, c);
		c.gridy++;
		manualPanel.add(manual_valor22, c);
		c.gridy++;
		manualPanel.add(manual_valor23, c);
		c.gridy++;
		manualPanel.add(manual_valor24, c);
		c.gridy++;
		manualPanel.add(manual_valor25, c);
		c.gridy++;
		manualPanel.add(manual_valor26, c);
		c.gridy++;
		manualPanel.add(manual_valor27, c);
		c.gridy++;
		manualPanel.add(manual_valor28, c);
		c.gridy++;
		manualPanel.add(manual_valor29, c);
		c.gridy++;
		manualPanel.add(manual_valor30, c);
		c.gridx++;
		c.gridy = 0;
		manualPanel.add(manual_valor31, c);
		c.gridy++;
		manualPanel.add(manual_valor32, c);
		c.gridy++;
		manualPanel.add(manual_valor33, c);
		c.gridy++;
		manualPanel.add(manual_valor34, c);
		c.gridy++;
		manualPanel.add(manual_valor35, c);
		c.gridy++;
		manualPanel.add(manual_valor36, c);
		c.gridy++;
		manualPanel.add(manual_valor37, c);
		c.gridy++;
		manualPanel.add(manual_valor38, c);
		c.gridy++;
		manualPanel.add(manual_valor39, c);
		c.gridy++;
		manualPanel.add(manual_valor40, c);
		c.gridx++;
		c.gridy = 0;
		manualPanel.add(manual_valor41, c);
		c.gridy++;
		manualPanel.add(manual_valor42, c);
		c.gridy++;
		manualPanel.add(manual_valor43, c);
		c.gridy++;
		manualPanel.add(manual_valor44, c);
		c.gridy++;
		manualPanel.add(manual_valor45, c);
		c.gridy++;
		manualPanel.add(manual_valor46, c);
		c.gridy++;
		manualPanel.add(manual_valor47, c);
		c.gridy++;
		manualPanel.add(manual_valor48, c);
		c.gridy++;
		manualPanel.add(manual_valor49, c);
		c.gridy++;
		manualPanel.add(manual_valor50, c);
		// The filler goes to row 10, below the last column's row 9, and spans six columns.
		pnl = new JPanel();
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 6;
		manualPanel.add(pnl, c);

		// The remaining tabs are built by helpers. The three Variant II helpers receive c and set
		// every field they rely on again.
		montaPanelAcl();
		montaPanelCoagulacao();
		montaPanelVariant2Area(c, variant2Area);
		montaPanelVariant2Time(c, variant2Time);
		montaPanelVariant2Percentual(c, variant2Percentual);
		montaPanelGenarrayt();
		montaPanelEuroScan();
		montaPanelEletrolitosIons();
		montarPanelPlanilhaResultados();
		montaPanelMicroscan();
		montaPanelIcap6000();
		montaPanelVitek2();
		montaPanelPetriFilm();
		montaPanelSDS7500();
	}

  

  /**
   * Sets tooltips with the long names of Hemograma labels and parameters; components not listed
   * here show no tooltip.
   */
  private void setToolTipsHemograma()
  {
    hemo_lic_lab.setToolTipText("Grandes Células Imaturas");
    hemo_reticulocitos_lab.setToolTipText("Reticulócitos");
    hemo_pmn_lab.setToolTipText("Porcentagem Polinuclear (%)");
    hemo_neu_bf_lab.setToolTipText("Contagem De Granulócitos De Neutrófilos No Fluido Corporal");
    hemo_mn_lab.setToolTipText("Mononuclear");
    hemo_aly_lab.setToolTipText("Células Linfocitárias");
    hemo_nrbc_lab.setToolTipText("Glóbulos Vermelhos Nucleados");
    hemo_eos_bf_lab.setToolTipText("Eosinófilos No Fluido Corporal");
    hemo_inr_lab.setToolTipText("Permilagem De RBC Infectada");
    
    hemo_hemacias.setToolTipText("Hemácias (Eritrócitos)");
    hemo_hemoglob.setToolTipText("Hemoglobina");
    hemo_hematocr.setToolTipText("Hematócrito");
    hemo_vcm.setToolTipText("Volume Corpuscular Médio");
    hemo_hcm.setToolTipText("Hemoglobina Corpuscular Média");
    hemo_chcm.setToolTipText("Concentração De Hemoglobina Corpuscular Média");
    hemo_mchc.setToolTipText("Concentração De Hemoglobina Por Hemácia");
    hemo_rdw.setToolTipText("Variação Do Tamanho Dos Eritrócitos");
    hemo_rdwa.setToolTipText("Amplitude De Distribuição Dos Glóbulos Vermelhos");
    hemo_hdw.setToolTipText("Largura Da Distribuição De Hemoglobina Nos Eritrócitos");

    hemo_basofilia.setToolTipText("Basofilia");

    hemo_plaquetas_lcc.setToolTipText("Contagem De Células");
    hemo_plaquetas_lcr.setToolTipText("Rácio Celular");
    hemo_plaquetas.setToolTipText("Contagem De Plaquetas");
    
    hemo_plaquetas_relacao.setToolTipText("Relação Da C. De Plaquetas");
    hemo_vpm.setToolTipText("Volume Plaquetário Médio");
    hemo_pct.setToolTipText("Plaquetócrito");
    hemo_tht.setToolTipText("Hematócrito");
    hemo_rdw_sd.setToolTipText("Repetição Do Tamanho De Distribuição De Células Vermelhas");
    hemo_rdw_cv.setToolTipText("Desvio Padrão Do Tamanho De Distribuição De Células Vermelhas");
    hemo_pdw.setToolTipText("Largura De Distribuição De Plaquetas");

    hemo_wbc_bf.setToolTipText("Contagem De WBC No Fluido Corporal");
    hemo_rbc_bf.setToolTipText("Contagem De RBC No Fluido Corporal");
    hemo_irf.setToolTipText("Fração De Reticulócitos Imatura");
    
    hemo_gain_las_diff.setToolTipText("Ângulo Baixo WBC(Diff) Valor Ganho Calib.");
    hemo_gain_mas_diff.setToolTipText("Ângulo Alto WBC(Diff) Valor Ganho Calib.");

    hemo_gain_las_baso.setToolTipText("Ângulo Baixo WBC(Baso) Valor Ganho Calib.");
    hemo_gain_mas_baso.setToolTipText("Ângulo Alto WBC(Baso) Valor Ganho Calib.");

    hemo_gran_x.setToolTipText("Parâmetro De Q.C. GRAN-X");
    hemo_gran_y.setToolTipText("Parâmetro De Q.C. GRAN-Y");
    hemo_wbc_ba_x.setToolTipText("Parâmetro De Q.C. WBC/BA-X");
    hemo_wbc_ba_y.setToolTipText("Parâmetro De Q.C. WBC/BA-Y");

    
  }

  
  /**
   * SDS 7500 grid: four target columns of sixteen rows. Fill NONE keeps each button at its
   * preferred width.
   */
  private void montaPanelSDS7500()
  {
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST; 
    c.fill   = GridBagConstraints.NONE;
    c.gridx  = 0;
    c.gridy  = 0;
    c.weightx=1.0F;
    c.gridwidth=1;
    c.gridheight=1;
    
    sds7500Panel.add(sds_ms2task, c);
    c.gridy++;
    
    sds7500Panel.add(sds_ms2reporter, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2quencher, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2ct, c);
    c.gridy++;
    
    sds7500Panel.add(sds_ms2ctmean, c);
    c.gridy++;
        
    sds7500Panel.add(sds_ms2ctsd, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2quantity, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2quantitymean, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2quantitysd, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2automaticctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2ctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2baseline, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2baselinestart, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2baselineend, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2comments, c);
    c.gridy++;

    // weightx drops to 0 from the MS2 EXPFAIL button on, so only the column 0 buttons added before
    // it carry weight 1.
    c.weightx = 0.0F;
    sds7500Panel.add(sds_ms2expfail, c);
    // The next target column starts again at row 0.
    c.gridx=1;
    c.gridy=0;

    sds7500Panel.add(sds_ngenetask, c);
    c.gridy++;
    
    sds7500Panel.add(sds_ngenereporter, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenequencher, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenect, c);
    c.gridy++;
    
    sds7500Panel.add(sds_ngenectmean, c);
    c.gridy++;
        
    sds7500Panel.add(sds_ngenectsd, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenequantity, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenequantitymean, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenequantitysd, c);
    c.gridy++;

    sds7500Panel.add(sds_ngeneautomaticctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenectthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenebaseline, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenebaselinestart, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenebaselineend, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenecomments, c);
    c.gridy++;

    sds7500Panel.add(sds_ngeneexpfail, c);
    
    c.gridx=2;
    c.gridy=0;
    sds7500Panel.add(sds_orf1abtask, c);
    c.gridy++;
    
    sds7500Panel.add(sds_orf1abreporter, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abquencher, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abct, c);
    c.gridy++;
    
    sds7500Panel.add(sds_orf1abctmean, c);
    c.gridy++;
        
    sds7500Panel.add(sds_orf1abctsd, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abquantity, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abquantitymean, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abquantitysd, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abautomaticctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abbaseline, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abbaselinestart, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abbaselineend, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abcomments, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abexpfail, c);

    c.gridx=3;
    c.gridy=0;
    sds7500Panel.add(sds_sgenetask, c);
    c.gridy++;
    
    sds7500Panel.add(sds_sgenereporter, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenequencher, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenect, c);
    c.gridy++;
    
    sds7500Panel.add(sds_sgenectmean, c);
    c.gridy++;
        
    sds7500Panel.add(sds_sgenectsd, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenequantity, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenequantitymean, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenequantitysd, c);
    c.gridy++;

    sds7500Panel.add(sds_sgeneautomaticctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenectthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenebaseline, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenebaselinestart, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenebaselineend, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenecomments, c);
    c.gridy++;

    sds7500Panel.add(sds_sgeneexpfail, c);

    
    // After the last SGENE row (15), gridy++ gives row 16 for the filler spanning six columns.
    JPanel pnl = new JPanel();

    c.gridx=0;
    c.gridy++;
    c.fill   = GridBagConstraints.BOTH;
    c.weightx=1.0F;
    c.weighty=1.0F;
    c.gridwidth=6;
    sds7500Panel.add(pnl, c);
    
  }


  /**
   * Petrifilm grid: six rows with zero weights and a filler at row 6.
   */
  private void montaPanelPetriFilm()
  {
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST; 
    c.fill   = GridBagConstraints.NONE;
    c.gridx  = 0;
    c.gridy  = 0;
    c.weightx=0.0F;
    c.weighty=0.0F;
    c.gridwidth=1;
    c.gridheight=1;

    panelPetrifilm.add(contagemBruta, c);
    c.gridy++;
    
    panelPetrifilm.add(contagemCalculada, c);
    c.gridy++;

    panelPetrifilm.add(contagemEditada, c);
    c.gridy++;

    panelPetrifilm.add(contagemBrutaGas, c);
    c.gridy++;
    
    panelPetrifilm.add(contagemCalculadaGas, c);
    c.gridy++;

    panelPetrifilm.add(contagemEditadaGas, c);

    JPanel pnl = new JPanel();

    c.gridx=0;
    c.gridy++;
    c.fill   = GridBagConstraints.BOTH;
    c.weightx=1.0F;
    c.weighty=1.0F;
    c.gridwidth=6;
    panelPetrifilm.add(pnl, c);
    
  }


	/**
	 * Método responsavel em montar as abas referentes ao microscan
	 */
	private void montaPanelMicroscan() {
		// Each call fills one sub-panel with its order label, its order field and fifty buttons.
		// Each list must keep at least 34 buttons, because adicionaAbaMicrosScan splits at the
		// fixed positions 17 and 34.
		adicionaAbaMicrosScan(microScanMedicamento, labelOrdemNome,
				textOrdemNome, farmacoNome01, farmacoNome02, farmacoNome03,
				farmacoNome04, farmacoNome05, farmacoNome06, farmacoNome07,
				farmacoNome08, farmacoNome09, farmacoNome10, farmacoNome11,
				farmacoNome12, farmacoNome13, farmacoNome14, farmacoNome15,
				farmacoNome16, farmacoNome17, farmacoNome18, farmacoNome19,
				farmacoNome20, farmacoNome21, farmacoNome22, farmacoNome23,
				farmacoNome24, farmacoNome25, farmacoNome26, farmacoNome27,
				farmacoNome28, farmacoNome29, farmacoNome30, farmacoNome31,
				farmacoNome32, farmacoNome33, farmacoNome34, farmacoNome35,
				farmacoNome36, farmacoNome37, farmacoNome38, farmacoNome39,
				farmacoNome40, farmacoNome41, farmacoNome42, farmacoNome43,
				farmacoNome44, farmacoNome45, farmacoNome46, farmacoNome47,
				farmacoNome48, farmacoNome49, farmacoNome50);

		// Drug values go to the first 'Resultado' sub-tab with their own order field.
		adicionaAbaMicrosScan(microScanValor, labelOrdemVlr, textOrdemVlr,
				farmacoVlr01, farmacoVlr02, farmacoVlr03, farmacoVlr04,
				farmacoVlr05, farmacoVlr06, farmacoVlr07, farmacoVlr08,
				farmacoVlr09, farmacoVlr10, farmacoVlr11, farmacoVlr12,
				farmacoVlr13, farmacoVlr14, farmacoVlr15, farmacoVlr16,
				farmacoVlr17, farmacoVlr18, farmacoVlr19, farmacoVlr20,
				farmacoVlr21, farmacoVlr22, farmacoVlr23, farmacoVlr24,
				farmacoVlr25, farmacoVlr26, farmacoVlr27, farmacoVlr28,
				farmacoVlr29, farmacoVlr30, farmacoVlr31, farmacoVlr32,
				farmacoVlr33, farmacoVlr34, farmacoVlr35, farmacoVlr36,
				farmacoVlr37, farmacoVlr38, farmacoVlr39, farmacoVlr40,
				farmacoVlr41, farmacoVlr42, farmacoVlr43, farmacoVlr44,
				farmacoVlr45, farmacoVlr46, farmacoVlr47, farmacoVlr48,
				farmacoVlr49, farmacoVlr50);

		// Interpretation fields with their own order field.
		adicionaAbaMicrosScan(microScanInterpreacao,
				labelOrdemInterpretacao, textOrdemInterpretacao,
				farmacoInterpretacao01, farmacoInterpretacao02,
				farmacoInterpretacao03, farmacoInterpretacao04,
				farmacoInterpretacao05, farmacoInterpretacao06,
				farmacoInterpretacao07, farmacoInterpretacao08,
				farmacoInterpretacao09, farmacoInterpretacao10,
				farmacoInterpretacao11, farmacoInterpretacao12,
				farmacoInterpretacao13, farmacoInterpretacao14,
				farmacoInterpretacao15, farmacoInterpretacao16,
				farmacoInterpretacao17, farmacoInterpretacao18,
				farmacoInterpretacao19, farmacoInterpretacao20,
				farmacoInterpretacao21, farmacoInterpretacao22,
				farmacoInterpretacao23, farmacoInterpretacao24,
				farmacoInterpretacao25, farmacoInterpretacao26,
				farmacoInterpretacao27, farmacoInterpretacao28,
				farmacoInterpretacao29, farmacoInterpretacao30,
				farmacoInterpretacao31, farmacoInterpretacao32,
				farmacoInterpretacao33, farmacoInterpretacao34,
				farmacoInterpretacao35, farmacoInterpretacao36,
				farmacoInterpretacao37, farmacoInterpretacao38,
				farmacoInterpretacao39, farmacoInterpretacao40,
				farmacoInterpretacao41, farmacoInterpretacao42,
				farmacoInterpretacao43, farmacoInterpretacao44,
				farmacoInterpretacao45, farmacoInterpretacao46,
				farmacoInterpretacao47, farmacoInterpretacao48,
				farmacoInterpretacao49, farmacoInterpretacao50);

		// Systemic fields with their own order field.
		adicionaAbaMicrosScan(microScanSystemic, labelOrdemSystemic,
				textOrdemSystemic, farmacoSystemic01, farmacoSystemic02,
				farmacoSystemic03, farmacoSystemic04, farmacoSystemic05,
				farmacoSystemic06, farmacoSystemic07, farmacoSystemic08,
				farmacoSystemic09, farmacoSystemic10, farmacoSystemic11,
				farmacoSystemic12, farmacoSystemic13, farmacoSystemic14,
				farmacoSystemic15, farmacoSystemic16, farmacoSystemic17,
				farmacoSystemic18, farmacoSystemic19, farmacoSystemic20,
				farmacoSystemic21, farmacoSystemic22, farmacoSystemic23,
				farmacoSystemic24, farmacoSystemic25, farmacoSystemic26,
				farmacoSystemic27, farmacoSystemic28, farmacoSystemic29,
				farmacoSystemic30, farmacoSystemic31, farmacoSystemic32,
				farmacoSystemic33, farmacoSystemic34, farmacoSystemic35,
				farmacoSystemic36, farmacoSystemic37, farmacoSystemic38,
				farmacoSystemic39, farmacoSystemic40, farmacoSystemic41,
				farmacoSystemic42, farmacoSystemic43, farmacoSystemic44,
				farmacoSystemic45, farmacoSystemic46, farmacoSystemic47,
				farmacoSystemic48, farmacoSystemic49, farmacoSystemic50);

		// Urine fields with their own order field.
		adicionaAbaMicrosScan(microScanUrine, labelOrdemUrine, textOrdemUrine,
				farmacoUrine01, farmacoUrine02, farmacoUrine03, farmacoUrine04,
				farmacoUrine05, farmacoUrine06, farmacoUrine07, farmacoUrine08,
				farmacoUrine09, farmacoUrine10, farmacoUrine11, farmacoUrine12,
				farmacoUrine13, farmacoUrine14, farmacoUrine15, farmacoUrine16,
				farmacoUrine17, farmacoUrine18, farmacoUrine19, farmacoUrine20,
				farmacoUrine21, farmacoUrine22, farmacoUrine23, farmacoUrine24,
				farmacoUrine25, farmacoUrine26, farmacoUrine27, farmacoUrine28,
				farmacoUrine29, farmacoUrine30, farmacoUrine31, farmacoUrine32,
				farmacoUrine33, farmacoUrine34, farmacoUrine35, farmacoUrine36,
				farmacoUrine37, farmacoUrine38, farmacoUrine39, farmacoUrine40,
				farmacoUrine41, farmacoUrine42, farmacoUrine43, farmacoUrine44,
				farmacoUrine45, farmacoUrine46, farmacoUrine47, farmacoUrine48,
				farmacoUrine49, farmacoUrine50);

		// The organism panel goes into one cell anchored to the top with weighty 1, so it stays at
		// the top while stretching horizontally.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.gridheight = 1;

		microScanResultado.add(montaPanelOrganismoa(), c);

	}


	/**
	 * Builds the organism sub-panel: the order label and field on row 0, and the OrganismClass
	 * button across both columns on row 1.
	 */
	private JPanel montaPanelOrganismoa() {

		JPanel panelOrganismo = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Campo Ordem
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		// A top inset of 9 and a right inset of 5 space the label from the panel edge and from the
		// field.
		c.insets = new Insets(9, 0, 0, 5);
		panelOrganismo.add(labelOrdemOrganism, c);

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0;
		// With preferred, minimum and maximum all 240 by 23, GridBagLayout cannot shrink the field
		// when space is short.
		Dimension dimension = new Dimension(240, 23);
		textOrdemOrganism.setPreferredSize(dimension);
		textOrdemOrganism.setMaximumSize(dimension);
		textOrdemOrganism.setMinimumSize(dimension);
		panelOrganismo.add(textOrdemOrganism, c);

		// The button spans both columns and, with weightx 1, takes the remaining width.
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.gridwidth = 2;
		c.insets = new Insets(5, 0, 0, 0);
		panelOrganismo.add(organismClass, c);

		return panelOrganismo;
	}

    
    // <editor-fold defaultstate="collapsed" desc="Montagens de Telas">
    
    private void montaPanelVitek2() {
    
        // montando o pnlVitek2 
        GridBagConstraints c = new GridBagConstraints();
        // Vitek 2 grid in bands of four rows (label, MIC, DIAM, CAT), nine antimicrobials per band
        // side by side. Bands start at rows 0, 5, 10, 15 and 20, and the row after each band holds
        // a spacer panel in column 9.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        
        panelVitek2.add(lblAmpicilinaSulbactam, c);
        c.gridy++;
        panelVitek2.add(rbMicAmpicilinaSulbactam, c);
        c.gridy++;
        panelVitek2.add(rbDiamAmpicilinaSulbactam, c);
        c.gridy++;
        panelVitek2.add(rbCatAmpicilinaSulbactam, c);
        
        c.gridx++;
        c.gridy = 0;
        panelVitek2.add(lblAmicacina, c);   
        c.gridy++;
        panelVitek2.add(rbMicAmicacina, c);
        c.gridy++;
        panelVitek2.add(rbDiamAmicacina, c);        
        c.gridy++;
        panelVitek2.add(rbCatAmicacina, c);        
        
        c.gridx++;
        c.gridy = 0;
        panelVitek2.add(lblAmpicilina, c);
        c.gridy++;
        panelVitek2.add(rbMicAmpicilina, c);
        c.gridy++;
        panelVitek2.add(rbDiamAmpicilina, c);        
        c.gridy++;
        panelVitek2.add(rbCatAmpicilina, c);        
                
        c.gridx++;
        c.gridy = 0;        
        panelVitek2.add(lblBLSE, c);
        c.gridy++;
        panelVitek2.add(rbMicBLSE, c);
        c.gridy++;
        panelVitek2.add(rbDiamBLSE, c);
        c.gridy++;
        panelVitek2.add(rbCatBLSE, c);
        
        c.gridx++;
        c.gridy = 0;        
        panelVitek2.add(lblCefepima, c);
        c.gridy++;
        panelVitek2.add(rbMicCefepima, c);
        c.gridy++;
        panelVitek2.add(rbDiamCefepima, c);        
        c.gridy++;
        panelVitek2.add(rbCatCefepima, c);
        
        c.gridx++;
        c.gridy = 0;      
        panelVitek2.add(lblCefoxitina, c);
        c.gridy++;
        panelVitek2.add(rbMicCefoxitina, c);
        c.gridy++;
        panelVitek2.add(rbDiamCefoxitina, c);        
        c.gridy++;
        panelVitek2.add(rbCatCefoxitina, c);
        
        c.gridx++;
        c.gridy = 0;
        panelVitek2.add(lblCeftazidima, c);
        c.gridy++;
        panelVitek2.add(rbMicCeftazidima, c);
        c.gridy++;
        panelVitek2.add(rbDiamCeftazidima, c);    
        c.gridy++;
        panelVitek2.add(rbCatCeftazidima, c);
        
        c.gridx++;
        c.gridy = 0;
        panelVitek2.add(lblCeftriaxona, c);        
        c.gridy++;
        panelVitek2.add(rbMicCeftriaxona, c);
        c.gridy++;
        panelVitek2.add(rbDiamCeftriaxona, c);   
        c.gridy++;
        panelVitek2.add(rbCatCeftriaxona, c);
        
        c.gridx++;
        c.gridy = 0;  
        panelVitek2.add(lblCefuroxima, c);
        c.gridy++;
        panelVitek2.add(rbMicCefuroxima, c);
        c.gridy++;
        panelVitek2.add(rbDiamCefuroxima, c);        
        c.gridy++;
        panelVitek2.add(rbCatCefuroxima, c);
        
        //Inserindo um JPanel para dar um espaço em branco entre os paineis
        c.gridx++;
        c.gridy = 4;
        JPanel pnlAux = new JPanel();
        pnlAux.setMinimumSize(new Dimension(650,0));
        panelVitek2.add(pnlAux, c);
        
        // Second band, rows 5 to 8; gridx restarts at 0.
        c.gridy = 5;
        c.gridx = 0;
        panelVitek2.add(lblPiperacilinaTazobactam, c);
        c.gridy++;
        panelVitek2.add(rbMicPiperacilinaTazobactam, c);
        c.gridy++;
        panelVitek2.add(rbDiamPiperacilinaTazobactam, c);
        c.gridy++;
        panelVitek2.add(rbCatPiperacilinaTazobactam, c);
        
        c.gridx++;
        c.gridy = 5;
        panelVitek2.add(lblCiprofloxacina, c);
        c.gridy++;
        panelVitek2.add(rbMicCiprofloxacina, c);
        c.gridy++;
        panelVitek2.add(rbDiamCiprofloxacina, c);        
        c.gridy++;
        panelVitek2.add(rbCatCiprofloxacina, c);        
                
        c.gridx++;
        c.gridy = 5;        
        panelVitek2.add(lblColistina, c);
        c.gridy++;
        panelVitek2.add(rbMicColistina, c);
        c.gridy++;
        panelVitek2.add(rbDiamColistina, c);
        c.gridy++;
        panelVitek2.add(rbCatColistina, c);
        
        c.gridx++;
        c.gridy = 5;        
        panelVitek2.add(lblErtapenem, c);
        c.gridy++;
        panelVitek2.add(rbMicErtapenem, c);
        c.gridy++;
        panelVitek2.add(rbDiamErtapenem, c);        
        c.gridy++;
        panelVitek2.add(rbCatErtapenem, c);
        
        c.gridx++;
        c.gridy = 5;      
        panelVitek2.add(lblGentamicina, c);
        c.gridy++;
        panelVitek2.add(rbMicGentamicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamGentamicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatGentamicina, c);
        
        c.gridx++;
        c.gridy = 5;
        panelVitek2.add(lblImipenem, c);        
        c.gridy++;
        panelVitek2.add(rbMicImipenem, c);
        c.gridy++;
        panelVitek2.add(rbDiamImipenem, c);   
        c.gridy++;
        panelVitek2.add(rbCatImipenem, c);
        
        c.gridx++;
        c.gridy = 5;  
        panelVitek2.add(lblMeropenem, c);
        c.gridy++;
        panelVitek2.add(rbMicMeropenem, c);
        c.gridy++;
        panelVitek2.add(rbDiamMeropenem, c);        
        c.gridy++;
        panelVitek2.add(rbCatMeropenem, c);
        
        c.gridx++;
        c.gridy = 5;  
        panelVitek2.add(lblTigeciclina, c);
        c.gridy++;
        panelVitek2.add(rbMicTigeciclina, c);
        c.gridy++;
        panelVitek2.add(rbDiamTigeciclina, c);        
        c.gridy++;
        panelVitek2.add(rbCatTigeciclina, c);
        
        c.gridx++;
        c.gridy = 5; 
        panelVitek2.add(lblBenzilpencilina, c);
        c.gridy++;
        panelVitek2.add(rbMicBenzilpencilina, c);
        c.gridy++;
        panelVitek2.add(rbDiamBenzilpencilina, c);
        c.gridy++;
        panelVitek2.add(rbCatBenzilpencilina, c);
        
        // Inserindo outro JPanel para dar espaço
        c.gridx++;
        c.gridy = 9;
        pnlAux = new JPanel();
        pnlAux.setMinimumSize(new Dimension(650,0));
        panelVitek2.add(pnlAux, c);
        
        // Third band, rows 10 to 13.
        c.gridy = 10;
        c.gridx = 0;
        
        panelVitek2.add(lblTrimetoprimSulfametoxazol, c);
        c.gridy++;
        panelVitek2.add(rbMicTrimetoprimSulfametoxazol, c);
        c.gridy++;
        panelVitek2.add(rbDiamTrimetoprimSulfametoxazol, c);        
        c.gridy++;
        panelVitek2.add(rbCatTrimetoprimSulfametoxazol, c);        
                
        c.gridx++;
        c.gridy = 10;        
        panelVitek2.add(lblClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbMicClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbCatClindamicina, c);
        
        c.gridx++;
        c.gridy = 10;        
        panelVitek2.add(lblDaptomicina, c);
        c.gridy++;
        panelVitek2.add(rbMicDaptomicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamDaptomicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatDaptomicina, c);
        
        c.gridx++;
        c.gridy = 10;      
        panelVitek2.add(lblEritromicina, c);
        c.gridy++;
        panelVitek2.add(rbMicEritromicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamEritromicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatEritromicina, c);
        
        c.gridx++;
        c.gridy = 10;  
        panelVitek2.add(lblLevofloxacina, c);
        c.gridy++;
        panelVitek2.add(rbMicLevofloxacina, c);
        c.gridy++;
        panelVitek2.add(rbDiamLevofloxacina, c);        
        c.gridy++;
        panelVitek2.add(rbCatLevofloxacina, c);
        
        c.gridx++;
        c.gridy = 10;  
        panelVitek2.add(lblLinezolid, c);
        c.gridy++;
        panelVitek2.add(rbMicLinezolid, c);
        c.gridy++;
        panelVitek2.add(rbDiamLinezolid, c);        
        c.gridy++;
        panelVitek2.add(rbCatLinezolid, c);
        
        c.gridx++;
        c.gridy = 10; 
        panelVitek2.add(lblNitrofurantoina, c);
        c.gridy++;
        panelVitek2.add(rbMicNitrofurantoina, c);
        c.gridy++;
        panelVitek2.add(rbDiamNitrofurantoina, c);
        c.gridy++;
        panelVitek2.add(rbCatNitrofurantoina, c);
        
        c.gridx++;
        c.gridy = 10; 
        panelVitek2.add(lblOxacilina, c);
        c.gridy++;
        panelVitek2.add(rbMicOxacilina, c);
        c.gridy++;
        panelVitek2.add(rbDiamOxacilina, c);
        c.gridy++;
        panelVitek2.add(rbCatOxacilina, c);
        
        c.gridx++;
        c.gridy = 10; 
        panelVitek2.add(lblPrulifloxacina, c);
        c.gridy++;
        panelVitek2.add(rbMicPrulifloxacina, c);
        c.gridy++;
        panelVitek2.add(rbDiamPrulifloxacina, c);
        c.gridy++;
        panelVitek2.add(rbCatPrulifloxacina, c);
        
        //Inserindo um JPanel para dar um espaço em branco entre os paineis
        c.gridx++;
        c.gridy = 14;
        pnlAux = new JPanel();
        pnlAux.setMinimumSize(new Dimension(650,0));
        panelVitek2.add(pnlAux, c);
        
        // Fourth band, rows 15 to 18.
        c.gridy = 15;
        c.gridx = 0;
        panelVitek2.add(lblScreeningCefoxitina, c);
        c.gridy++;
        panelVitek2.add(rbMicScreeningCefoxitina, c);
        c.gridy++;
        panelVitek2.add(rbDiamScreeningCefoxitina, c);        
        c.gridy++;
        panelVitek2.add(rbCatScreeningCefoxitina, c);        
                
        c.gridx++;
        c.gridy = 15;        
        panelVitek2.add(lblRifampicina, c);
        c.gridy++;
        panelVitek2.add(rbMicRifampicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamRifampicina, c);
        c.gridy++;
        panelVitek2.add(rbCatRifampicina, c);
        
        c.gridx++;
        c.gridy = 15;        
        panelVitek2.add(lblTeicoplanina, c);
        c.gridy++;
        panelVitek2.add(rbMicTeicoplanina, c);
        c.gridy++;
        panelVitek2.add(rbDiamTeicoplanina, c);        
        c.gridy++;
        panelVitek2.add(rbCatTeicoplanina, c);
        
        c.gridx++;
        c.gridy = 15;      
        panelVitek2.add(lblVancomicina, c);
        c.gridy++;
        panelVitek2.add(rbMicVancomicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamVancomicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatVancomicina, c);
        
        c.gridx++;
        c.gridy = 15;  
        panelVitek2.add(lblAnfotericinaB, c);
        c.gridy++;
        panelVitek2.add(rbMicAnfotericinaB, c);
        c.gridy++;
        panelVitek2.add(rbDiamAnfotericinaB, c);        
        c.gridy++;
        panelVitek2.add(rbCatAnfotericinaB, c);
        
        c.gridx++;
        c.gridy = 15;  
        panelVitek2.add(lblCaspofungina, c);
        c.gridy++;
        panelVitek2.add(rbMicCaspofungina, c);
        c.gridy++;
        panelVitek2.add(rbDiamCaspofungina, c);        
        c.gridy++;
        panelVitek2.add(rbCatCaspofungina, c);
        
        c.gridx++;
        c.gridy = 15; 
        panelVitek2.add(lblFluconazol, c);
        c.gridy++;
        panelVitek2.add(rbMicFluconazol, c);
        c.gridy++;
        panelVitek2.add(rbDiamFluconazol, c);
        c.gridy++;
        panelVitek2.add(rbCatFluconazol, c);
        
        c.gridx++;
        c.gridy = 15; 
        panelVitek2.add(lblMicafungina, c);
        c.gridy++;
        panelVitek2.add(rbMicMicafungina, c);
        c.gridy++;
        panelVitek2.add(rbDiamMicafungina, c);
        c.gridy++;
        panelVitek2.add(rbCatMicafungina, c);
        
        c.gridx++;
        c.gridy = 15; 
        panelVitek2.add(lblVoriconazol, c);
        c.gridy++;
        panelVitek2.add(rbMicVoriconazol, c);
        c.gridy++;
        panelVitek2.add(rbDiamVoriconazol, c);
        c.gridy++;
        panelVitek2.add(rbCatVoriconazol, c);
        
        //Inserindo um JPanel para dar um espaço em branco entre os paineis
        c.gridx++;
        c.gridy = 19;
        pnlAux = new JPanel();
        pnlAux.setMinimumSize(new Dimension(650,0));
        panelVitek2.add(pnlAux, c);
        
        // The last band holds only the clindamycin resistance set, rows 20 to 23.
        c.gridy = 20;
        c.gridx = 0;
        panelVitek2.add(lblResistenciaClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbMicResistenciaClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamResistenciaClindamicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatResistenciaClindamicina, c);        
        
        c.gridx++;
                
        // After the CAT button on row 23, gridy++ places the filler on row 24, spanning six
        // columns.
        JPanel pnl = new JPanel();
        c.gridx = 0;
        c.gridy++;
        
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 6;
        panelVitek2.add(pnl, c);
    }

    
    
    /**
     * iCAP 6000 grid: eleven rows (0 to 10) and a filler at row 11.
     */
    private void montaPanelIcap6000() {
 //montando o panelIcap600 
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        
        panelIcap600.add(method, c);
        c.gridy++;
        panelIcap600.add(user_name, c);
        c.gridy++;
        panelIcap600.add(comment, c);
        c.gridy++;
        panelIcap600.add(customID1, c);
        c.gridy++;
        panelIcap600.add(customID2, c);
        c.gridy++;
        panelIcap600.add(customID3, c);
        c.gridy++;
        
        panelIcap600.add(run_time, c);
        c.gridy++;
        panelIcap600.add(sample_type, c);        
        c.gridy++;
        panelIcap600.add(mode, c);
        c.gridy++;
        panelIcap600.add(corr_factor, c);
        c.gridy++;
        panelIcap600.add(repeats, c);
        
        JPanel pnl = new JPanel();
        c.gridx = 0;
        c.gridy++;
        
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 6;
        panelIcap600.add(pnl, c);
    }

    
    /**
     * Lays out one MicroScan sub-panel. The order label and field share cell (0,0), then the
     * buttons fill three columns from row 1. With fifty buttons, indices 0 to 16 go to column 0,
     * 17 to 33 to column 1 and 34 to 49 to column 2; index 19, for example, lands in column 1, row
     * 3. Fewer than 34 buttons make adicionaFaixa index past the array.
     */
    private void adicionaAbaMicrosScan(JPanel panel, JLabel labelOrdem, JTextField textOrdem, RRadioButton... radioButtons) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A negative top inset of 32 pixels pulls the order row upward within its cell.
        c.insets = new Insets(-32, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        panel.add(labelOrdem, c);
        // Same cell as the label; the 50-pixel left inset moves the field to the right of the
        // label text.
        c.insets = new Insets(-32, 50, 0, 0);
        panel.add(textOrdem, c);

        c.gridx = 0;
        c.gridy = 1;        
        c.weightx = 1;
        c.gridwidth = 1;
        // Insets are reset so the buttons are not shifted, and gridwidth 1 keeps each column
        // separate.
        c.insets = new Insets(0, 0, 0, 0);
        adicionaFaixa(panel, c, 0, 17, radioButtons);
        
        c.gridx = 1;
        c.gridy = 1;        
        c.weightx = 1;
        adicionaFaixa(panel, c, 17, 34, radioButtons);
        
        c.gridx = 2;
        c.gridy = 1;        
        c.weightx = 1;
        // The third range ends at the array length, so it takes whatever remains after index 33.
        adicionaFaixa(panel, c, 34, radioButtons.length, radioButtons);
    }

    // </editor-fold>
    
    private void adicionaFaixa(JPanel microScanMedicamento, GridBagConstraints c, int posIni, int posFim, RRadioButton... radioButtons) {
        // Adds radioButtons[posIni] through radioButtons[posFim - 1]; when posFim is not above
        // posIni, nothing is added.
        for (int i = posIni; i < posFim; i++) {
            adicionaCampoMicroScan(microScanMedicamento, radioButtons[i], c);
        }
    
    }

	
	
	/**
	 * Adds one button at the current cell, then moves c one row down, so consecutive calls stack
	 * vertically in the column c points to.
	 */
	private void adicionaCampoMicroScan(JPanel panel, RRadioButton radioButton,
			GridBagConstraints c) {
		panel.add(radioButton, c);
		c.gridy++;
	}

	/**
	 * ACL Elite grid: five rows (0 to 4) and a filler at row 5.
	 */
	private void montaPanelAcl() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		
		aclPanel.add(acl_time, c);	c.gridy++;
		aclPanel.add(acl_ratio, c);c.gridy++;
		aclPanel.add(acl_inr, c);	c.gridy++;
		aclPanel.add(acl_activity, c);	c.gridy++;
		aclPanel.add(acl_concentration, c);
		
		// Filler panel that takes up the remaining space
		JPanel pnl = new JPanel();
		c.gridx = 0;
		c.gridy++;
		c.fill=GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 6;
		aclPanel.add(pnl, c);
	}

	
	/**
	 * Hides the Remover button rather than disabling it, so the bottom row shows only OK and
	 * Cancelar.
	 */
	public void desabilitarBotaoRemover() {
		botaoRemover.setVisible(false);
	}


	/**
	 * Fills the EuroLine list in a fixed order, in groups A, B, C and D. The entries are string
	 * constants of Exame, and a selected one is returned trimmed by getCampoSelecionado.
	 */
	private void montaPanelEuroScan(){
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_ET);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_CAL1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_CAL2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_CAL3);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_CAL4);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_SC);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F92G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F237G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F49G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F906G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F100G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F15G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F235G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F14G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F12G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F132G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F38G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F261G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F172G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F151G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F106G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F25G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F185G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F35G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F48G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F122G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F66G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F375G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F244G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F313G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F85G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F31G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F260G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F46G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F319G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F262G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F360G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F187G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F926G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F218G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F205G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F1G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F75G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F2G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F130G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F64G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F88G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F83G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F27G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F9G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F98G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F292G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F917G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F11G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F4G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F99G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F5G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F7G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F79G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F6G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS919G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS917G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS929G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS913G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F104G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS921G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS920G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F159G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F54G);
    	
    	// Group B entries follow directly in the same list.
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Et);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Cal1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Cal2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Cal3);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Cal4);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_SC);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F113G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F74G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F247G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F45G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F155G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F3G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F162G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F204G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F164G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F438G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F24G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F324G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F4G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F41G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F320G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS91G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS9G2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F36G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F256G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_U87G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F1G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F144G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F13G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F17G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F73G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F158G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F2G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F239G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F273G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F318G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F128G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F126G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F86G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F31G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F282G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F89G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F47G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F22G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS93G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F269G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F289G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F95G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F30G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F255G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F94G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F329G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F44G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F72G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F33G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F170G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F32G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F84G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS92G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F953G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F97G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS926G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS916G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F101G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS918G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS915G);
    	
    	// Group C entries.
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Et);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Cal1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Cal2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Cal3);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Cal4);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_SC);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F87G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F933G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F328G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F326G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F171G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F341G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F229G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F175G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F96G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F406G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F293G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F928G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F287G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F920G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F925G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F940G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F936G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F927G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F216G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F938G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F304G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F214G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F909G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F937G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F191G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F276G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F166G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F359G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F291G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F331G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F221G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F923G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F929G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F919G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F911G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F905G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F78G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F924G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F357G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F77G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F915G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F300G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F921G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F227G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F167G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F192G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F935G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F907G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F939G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F157G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F316G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F154G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F971G);   	
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F146G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F34G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_FS914G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_FS922G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F213G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F957G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F962G);
    	
    	// Group D entries.
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Et);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Cal1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Cal2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Cal3);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Cal4);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_SC);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F904G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F902G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F908G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F901G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F900G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F23G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F230G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F436G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F65G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F945G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F177G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F59G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F206G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F80G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F21G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F934G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F163G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F178G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F437G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F55G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F258G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F180G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F916G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F361G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F253G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F345G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F18G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F332G);   	
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F910G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F272G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F281G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F19G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F931G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F325G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F274G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F240G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F315G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F265G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F309G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F268G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F930G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F913G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F912G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F307G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F271G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F199G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F102G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F330G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F156G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F203G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F149G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F93G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F348G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F306G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F970G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F959G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F955G);  	
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F948G);
    	
    	// VERTICAL_WRAP with 30 visible rows makes the list flow down columns of 30 entries, then
    	// on to the next column.
    	euroLine.setLayoutOrientation(JList.VERTICAL_WRAP);
    	euroLine.setVisibleRowCount(30);
    	euroLineScan.add(euroLine, BorderLayout.WEST);
    
    	// Setting the list as the viewport's view moves it out of the WEST slot, since a component
    	// has only one parent; the scroll pane is then added without a constraint, which
    	// BorderLayout treats as CENTER.
    	scrollBarEuroLine.setViewportView(euroLine);
    	scrollBarEuroLine.setPreferredSize(new Dimension(250, 250));
    	euroLineScan.add(scrollBarEuroLine);
	}

	 
 	/** 
 	 * Prepara e posiciona os botões de eletrólitos e íons.
 	 * 
 	 */
 	private void montaPanelEletrolitosIons() {
 		// Eletrólitos grid: eight rows, with iCa placed before nCa, and a filler at row 8.
 		GridBagConstraints c = new GridBagConstraints();
 		c.anchor = GridBagConstraints.NORTHWEST;
 		c.fill = GridBagConstraints.HORIZONTAL;
 		
 		c.gridx = 0;
 		c.gridy = 0;
 		c.weightx = 1;
 		c.weighty = 0;
 		c.gridwidth = 1;
 		c.gridheight = 1;
 		eletrolitosIons.add(eletrolitosK, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosNa, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosCl, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosCa, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosPh, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosiCa, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosnCa, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitostCa, c);
 		
 		JPanel pnl = new JPanel();     
 		c.gridx = 0;
 		c.gridy++;
 		c.fill = GridBagConstraints.BOTH;
 		c.weightx = 1;
 		c.weighty = 1;
 		c.gridwidth = 6;
 		eletrolitosIons.add(pnl, c);
 	}

 	
 	/**
 	 * Monta o modelo com a lista de nomes dos alimentos.
 	 * 
 	 */
 	private void montaPanelGenarrayt(){
 		// Fills the food list from Exame's GENARRAYT constants. The add order is the display
 		// order, and a selected entry is returned unchanged by getCampoSelecionado.
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALFA_LACTOALBUMINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BETA_LACTOALBUMINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEITE_BUFALA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASEINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEITE_VACA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CLARA_OVO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GEMA_OVO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEITE_CABRA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEITE_OVELHA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALGA_ESPAGUETE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALGA_SPIRULINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALGA_WAKAME);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ANCHOVA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CRACA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ROBALO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CARPA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAVIAR );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MARISCO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BERBIGAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BACALHAU );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CARANGUEIJO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LULA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PARGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ENGUIA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_HADOQUE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PESCADA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ARENQUE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LAGOSTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAVALA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TAMBORIL );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MEXILHAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_POLVO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_OSTRA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PERCA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LUCIO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LINGUADO_PLAICE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MOLUSCO_DE_NAVALHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SALMAO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SARDINHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_VIEIRA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAMARAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LINGUADO_SOLE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CALAMAR);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PEIXE_ESPADA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRUTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ATUM);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LINGUADO_TURBOT);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CARAMUJO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MACA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_DAMASCO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ABACATE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BANANA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMORA_PRETA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASSIS );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MIRTILO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CEREJA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CRANBERRY);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TAMARA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FIGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_UVA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GRAPEFRUIT );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GOIABA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_KIWI);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LIMAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LIMA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LICHIA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MANGA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MELAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMORA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NECTARINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AZEITONA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LARANJA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MAMAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PESSEGO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PERA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ABACAXI);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMEIXA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ROMA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_UVA_PASSA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FRAMBOESA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GROSELHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_RUIBARBO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MORANGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TANGERINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TOMATE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MELANCIA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CEVADA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRIGO_SARRACENO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MILHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CUSCUZ_MARROQUINO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRIGO_DURO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LINHACA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GLIADINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MALTE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PAINCO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AVEIA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_POLENTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_QUINOA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ARROZ);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CENTEIO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ESPELTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRANSGLUTAMINASE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRIGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FARELO_DE_TRIGO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALOE_VERA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ANIS);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MANJERICAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LOURO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAMOMILA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PIMENTA_CAIENA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CANELA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CRAVO_DA_INDIA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COENTRO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COMINHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CURRY);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_DILL );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GENGIBRE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GINKGO_BILOBA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GINSENG);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LUPULO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALCACUZ);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MANJERONA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_HORTELA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MOSTARDA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_URTIGA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NOZ_MOSCADA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SALSA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PIMENTA_DO_REINO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MENTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PIMENTA_VERMELHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALECRIM);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ACAFRAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SALVIA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ESTRAGAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TOMILHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BAUNILHA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CARNES);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CABRITO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FRANGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PATO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAVALO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CORDEIRO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AVESTRUZ);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BOI);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PERDIZ);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PORCO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CODORNA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COELHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PERU);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_VITELA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_VEADO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_JAVALI );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMENDOA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASTANHA_DO_PARA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASTANHA_DE_CAJU);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COCO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AVELA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NOZ_DE_MACADAMIA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMENDOIM);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PINHAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PISTACHE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHUFA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NOZ );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMARANTO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALCACHOFRA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ASPARGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BERINJELA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FAVA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FEIJAO_VERDE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FEIJAO_VERMELHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FEIJAO_BRANCO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BETERRABA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BROCOLIS);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_REPOLHO_BRUXELAS);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_REPOLHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_REPOLHO_ROXO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALCAPARRA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CENOURA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COUVE_FLOR);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AIPO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ACELGA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GRAO_DE_BICO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHICORIA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PEPINO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ERVA_DOCE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ABOBORA_JAPONESA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALHO_PORO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LENTILHA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALFACE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ABOBRINHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CEBOLA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ERVILHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PIMENTAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BATATA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_RABANETE );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_RUCULA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHALOTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SOJA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ESPINAFRE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BATATA_DOCE );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NABO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AGRIAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MANDIOCA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AGAR_AGAR);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CANA_DE_ACUCAR);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_VAGEM_ALFARROBEIRA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASTANHA_PORTUGUESA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SEMENTE_CACAU);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAFE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NOZ_DE_COLA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MEL);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COGUMELO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COLZA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GERGELIM);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SEMENTE_GIRASSOL );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TAPIOCA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHA_PRETO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHA_VERDE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FERMENTO_BIOLOGICO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEVEDURAS);
 		
 		// In VERTICAL_WRAP mode the list shows 60 rows per column before wrapping.
 		alimentos.setLayoutOrientation(JList.VERTICAL_WRAP);    
 		alimentos.setVisibleRowCount(60);    
 		
 		genarrayt.add(alimentos, BorderLayout.WEST);
 		// As with EuroLine, the list moves into the scroll pane, which fills the panel's center.
 		scrollBar.setViewportView(alimentos);
 		scrollBar.setPreferredSize(new Dimension(250, 250));
 		genarrayt.add(scrollBar);
 	}



    /**
     * Coagulação grid: seven rows (0 to 6) and a filler at row 7.
     */
    private void montaPanelCoagulacao()
    {
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;

        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 0;

        c.gridy = 0;

        c.weightx = 1.0;

        c.weighty = 0.0;

        c.gridwidth = 1;

        c.gridheight = 1;

        coagulacaoPanel.add(coag_time, c); c.gridy++;
        coagulacaoPanel.add(coag_ratio, c); c.gridy++;
        coagulacaoPanel.add(coag_inr, c); c.gridy++;
        coagulacaoPanel.add(coag_activity, c); c.gridy++;
        coagulacaoPanel.add(coag_concentration, c); c.gridy++;
        coagulacaoPanel.add(coagAtividadeConcentracao, c); c.gridy++;
        coagulacaoPanel.add(coagFibrinogenioDerivado, c);

        JPanel pnl = new JPanel();

        c.gridx = 0;

        c.gridy++;

        c.fill = GridBagConstraints.BOTH;

        c.weightx = 1.0;

        c.weighty = 1.0;

        c.gridwidth = 6;



        coagulacaoPanel.add(pnl, c);
    }



    /**
     * Urina grid with its own constraints. Column 0 has fifteen rows at weight 0, then six more at
     * weight 1; columns 1 to 3 fill in both directions. No filler is added; the panel is shown
     * through scrollUrina.
     */
    private void configuraAbaUrina()
    {
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.HORIZONTAL;

        c.anchor = GridBagConstraints.NORTHWEST;

        c.gridx = 0;

        c.gridy = 0;


        c.weightx = 0.0;

        c.weighty = 0.0;

        c.gridwidth = 1;

        c.gridheight = 1;

        urinaPanel.add(urina_san, c);   c.gridy++;
        urinaPanel.add(urina_bil, c);   c.gridy++;
        urinaPanel.add(urina_uro, c);   c.gridy++;
        urinaPanel.add(urina_cet, c);   c.gridy++;
        urinaPanel.add(urina_pro, c);   c.gridy++;
        urinaPanel.add(urina_nit, c);   c.gridy++;
        urinaPanel.add(urina_gli, c);   c.gridy++;
        urinaPanel.add(urina_ph, c);    c.gridy++;
        urinaPanel.add(urina_den, c);   c.gridy++;
        urinaPanel.add(urina_leu, c);   c.gridy++;
        urinaPanel.add(urina_vtc, c);   c.gridy++;
        urinaPanel.add(urina_ery, c);   c.gridy++;
        urinaPanel.add(urina_flag, c);  c.gridy++;
        urinaPanel.add(urina_col, c);   c.gridy++;
        urinaPanel.add(urina_ubg, c);
        // From row 15, column 0 gets weightx 1; its rows continue from 15 (pH Dirui) to 20 (WBC
        // aglomerados visual).
        c.weightx = 1.;

        c.weighty = 0.;

        c.gridy++;  urinaPanel.add(urina_ph_dirui, c); c.gridy++;
        urinaPanel.add(urina_vc, c);
        c.gridy++;
        urinaPanel.add(urina_pro_cre_pc, c); c.gridy++;
        urinaPanel.add(urina_rbc_visual, c); c.gridy ++;
        urinaPanel.add(urina_wbc_visual, c); c.gridy ++;
        urinaPanel.add(urina_wbc_aglo_visual, c);

        // Column 1, rows 0 to 20: creatinine, albumin, RT and the decimal variants, then three
        // visual fields.
        c.gridx = 1; c.gridy = 0; c.fill = GridBagConstraints.BOTH;

        c.weightx = 1.;

        c.weighty = 0.;

        urinaPanel.add(urina_cre, c); c.gridy++;
        urinaPanel.add(urina_alb, c); c.gridy++;
        urinaPanel.add(urina_rt, c);  c.gridy++;
        urinaPanel.add(urina_san_float, c);     c.gridy++;
        urinaPanel.add(urina_bil_float, c);     c.gridy++;
        urinaPanel.add(urina_uro_float, c);     c.gridy++;
        urinaPanel.add(urina_cet_float, c);     c.gridy++;
        urinaPanel.add(urina_pro_float, c);     c.gridy++;
        urinaPanel.add(urina_nit_float, c);     c.gridy++;
        urinaPanel.add(urina_gli_float, c);     c.gridy++;
        urinaPanel.add(urina_ph_float, c);      c.gridy++;
        urinaPanel.add(urina_den_float, c);     c.gridy++;
        urinaPanel.add(urina_leu_float, c);     c.gridy++;
        urinaPanel.add(urina_vtc_float, c);     c.gridy++;
        urinaPanel.add(urina_cre_float, c);     c.gridy++;
        urinaPanel.add(urina_alb_float, c);     c.gridy++;
        urinaPanel.add(urina_vc_float, c);      c.gridy++;
        urinaPanel.add(urina_pro_cre_ac, c); c.gridy++;
        urinaPanel.add(urina_cel_epi_esc_vis, c); c.gridy++;
        urinaPanel.add(urina_cel_tran_esc_vis, c); c.gridy++;
        urinaPanel.add(urina_cel_tub_r_visual, c);

        // Column 2: the Urocheck 'cruz' fields and ID on rows 0 to 7, then the Uriscan Pro 2 and
        // visual fields down to row 20.
        c.gridx = 2; c.gridy = 0;  c.fill = GridBagConstraints.BOTH;

        c.weightx = 1.;

        c.weighty = 0.;

        urinaPanel.add(urina_san_cruz, c); c.gridy++;
        urinaPanel.add(urina_bil_cruz, c); c.gridy++;
        urinaPanel.add(urina_cet_cruz, c); c.gridy++;
        urinaPanel.add(urina_pro_cruz, c); c.gridy++;
        urinaPanel.add(urina_gli_cruz, c); c.gridy++;
        urinaPanel.add(urina_leu_cruz, c); c.gridy++;
        urinaPanel.add(urina_uro_cruz, c); c.gridy++;
        urinaPanel.add(urina_id, c);

        // Tooltips are set midway; setToolTipText works the same whether or not each button has
        // been placed yet.
        setToolTipTextAjudaUrina();

        c.gridy++; urinaPanel.add(urina_hemacia, c);  //Hemácia (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_ec, c);       //Células de endotélio capilar (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_cast, c);     //Cilindro (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_bact, c);     //Bactéria (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_path_cast, c);    //Cilindro patológico (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_src, c);        //Cristais (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_sperm, c);      //Espermatozóide (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_x_tal, c);      //Cristais X (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_ylc, c);       //Yeast-like cyst (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_wbc_aglo, c); //Glóbulos brancos aglomerados (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_cil_hia_vis, c); //Cilindro hialino (Aspecto visual)
        c.gridy++; urinaPanel.add(urina_muco_vis, c); //Muco (Aspecto visual)
        c.gridy++; urinaPanel.add(urina_bac_vis, c); //Bactéria (Aspecto visual)

        // Column 3, rows 0 to 20, from conductivity down to the visual cast field.
        c.gridx = 3; c.gridy = 0;  c.fill = GridBagConstraints.BOTH;

        c.weightx = 1.;

        c.weighty = 0.;


        urinaPanel.add(urina_cond, c); c.gridy++; //Condutividade (H300)
        urinaPanel.add(urina_mucus, c);  c.gridy++; //Mucus (H300)
        urinaPanel.add(urina_wbc, c);  c.gridy++; //WBC (H300)
        urinaPanel.add(urina_rbc, c); c.gridy++; //RBC (H300)
        urinaPanel.add(urina_fonte, c); c.gridy++;
        urinaPanel.add(urina_sEDchAnalysisUrineVolume, c); c.gridy++;
        urinaPanel.add(urina_sEDchRawDataCount, c);    c.gridy++;
        urinaPanel.add(urina_bACchRawDataCount, c);  c.gridy ++;
        urinaPanel.add(urina_TotalNumberofSEDchParticle, c); c.gridy ++;
        urinaPanel.add(urina_TotalNumberofBACchParticle, c); c.gridy ++;
        urinaPanel.add(urina_cloud, c); c.gridy ++;
        urinaPanel.add(urina_asp, c); c.gridy++; //Aspecto
        urinaPanel.add(urina_asp_uriscan_pro2, c); c.gridy ++; //Aspecto Uriscan Pro 2
        urinaPanel.add(urina_epi_esc, c); c.gridy ++; //Célula epitelial escamosa
        urinaPanel.add(urina_epi_nao_esc, c); c.gridy ++; //Célula epitelial não escamosa
        urinaPanel.add(urina_trans_esc, c);   c.gridy ++; //Célula transicional escamosas
        urinaPanel.add(urina_cel_tub_r, c);     c.gridy ++; //Célula do tubo renal
        urinaPanel.add(urina_cilin, c);       c.gridy ++; //Cilindro
        urinaPanel.add(urina_lev_vis, c);     c.gridy ++; //Levedura (Aspecto visual)
        urinaPanel.add(urina_esp_vis, c);     c.gridy ++; //Espermatozóide (Aspecto visual)
        urinaPanel.add(urina_cil_vis, c);     //Cilindro (Aspecto visual)
    }




    /**
     * Gives each listed urine button a tooltip with its field name. The string passed here repeats
     * the button's nome, so renaming a nome means updating both places.
     */
    private void setToolTipTextAjudaUrina()
    {
        configurarTooltips(urina_san, "SAN");
        configurarTooltips(urina_san_float, "BLD2");
        configurarTooltips(urina_bil, "BIL");
        configurarTooltips(urina_bil_float, "BIL2");
        configurarTooltips(urina_uro, "URO");
        configurarTooltips(urina_uro_float, "URO2");
        configurarTooltips(urina_cet, "CET");
        configurarTooltips(urina_cet_float, "KET2");
        configurarTooltips(urina_pro, "PRO");
        configurarTooltips(urina_pro_float, "PRO2");
        configurarTooltips(urina_nit, "NIT");
        configurarTooltips(urina_nit_float, "NIT2");
        configurarTooltips(urina_gli, "GLI");
        configurarTooltips(urina_gli_float, "GLU2");
        configurarTooltips(urina_ph, "p.H");
        configurarTooltips(urina_ph_float, "PH2");
        configurarTooltips(urina_den, "DEN");
        configurarTooltips(urina_den_float, "SG2");
        configurarTooltips(urina_leu, "LEU");
        configurarTooltips(urina_leu_float, "LEU2");
        configurarTooltips(urina_vtc, "VTC");
        configurarTooltips(urina_cre, "CRE");
        configurarTooltips(urina_alb, "ALB");
        configurarTooltips(urina_rt, "RT");
        configurarTooltips(urina_vtc_float, "VTC2");
        configurarTooltips(urina_col, "COL");
        configurarTooltips(urina_asp, "ASP");
        configurarTooltips(urina_asp_uriscan_pro2, "CLA");
        configurarTooltips(urina_ubg, "UBG");
        configurarTooltips(urina_ubg_flt, "UBG");
        configurarTooltips(urina_ery, "ERY");
        configurarTooltips(urina_flag, "flag");
        configurarTooltips(urina_ph_dirui, "pH");
        configurarTooltips(urina_vc, "VC");
        configurarTooltips(urina_vc_float, "VC2");
        configurarTooltips(urina_san_cruz, "SAN_CRUZ");
        configurarTooltips(urina_bil_cruz, "BIL_CRUZ");
        configurarTooltips(urina_cet_cruz, "KET_CRUZ");
        configurarTooltips(urina_pro_cruz, "PRO_CRUZ");
        configurarTooltips(urina_gli_cruz, "GLI_CRUZ");
        configurarTooltips(urina_leu_cruz, "LEU_CRUZ");
        configurarTooltips(urina_uro_cruz, "URO_CRUZ");
        configurarTooltips(urina_pro_cre_pc, "PRO_CRE_PC");
        configurarTooltips(urina_pro_cre_ac, "PRO_CRE_AC");
        configurarTooltips(urina_epi_esc, "EPI_ESC");
        configurarTooltips(urina_epi_nao_esc, "EPI_NAO_ESC");
        configurarTooltips(urina_trans_esc, "TRANS_ESC");
        configurarTooltips(urina_cel_tub_r, "CEL_TUB_R");
        configurarTooltips(urina_cilin, "CILIN");
        configurarTooltips(urina_wbc_aglo, "WBC_AGLO");
        configurarTooltips(urina_rbc_visual, "RBC_VISUAL");
        configurarTooltips(urina_wbc_visual, "WBC_VISUAL");
        configurarTooltips(urina_wbc_aglo_visual, "WBC_AGLO_VIS");
        configurarTooltips(urina_cel_epi_esc_vis, "CEL_EPI_ESC_VIS");
        configurarTooltips(urina_cel_tran_esc_vis, "CEL_TRAN_ESC_VIS");
        configurarTooltips(urina_cel_tub_r_visual, "CEL_TUB_R_VIS");
        configurarTooltips(urina_cil_hia_vis, "CIL_HIA_VIS");
        configurarTooltips(urina_muco_vis, "MUCO_VIS");
        configurarTooltips(urina_bac_vis, "BAC_VIS");
        configurarTooltips(urina_lev_vis, "LEV_VIS");
        configurarTooltips(urina_esp_vis, "ESP_VIS");
        configurarTooltips(urina_cil_vis, "CIL_VIS");
    }




    /**
     * Builds the tooltip as 'Nome do campo no xml ' followed by the given field name.
     */
    private void configurarTooltips(RRadioButton button, String xmlField)
    {
        button.setToolTipText(String.format("Nome do campo no xml %s", xmlField));
    }




    /**
     * Variant II Area sub-tab: seventeen buttons in column 0 (rows 0 to 16) and sixteen in column
     * 1 (rows 0 to 15), placed through addPanel with a running row counter.
     */
    private void montaPanelVariant2Area(GridBagConstraints c, JPanel panel)
    {
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;

        // posY++ passes the current row and then advances it, so the first call uses row 0.
        c.gridx = 0;
        int posY = 0;
        addPanel(c, panel, variant2_area_A0, posY++);
        addPanel(c, panel, variant2_area_A1a, posY++);
        addPanel(c, panel, variant2_area_A1b, posY++);
        addPanel(c, panel, variant2_area_A1c, posY++);
        addPanel(c, panel, variant2_area_A1cIFCC, posY++);
        addPanel(c, panel, variant2_area_A1cJDS, posY++);
        addPanel(c, panel, variant2_area_A1cMono_S, posY++);
        addPanel(c, panel, variant2_area_A2, posY++);
        addPanel(c, panel, variant2_area_Ao, posY++);
        addPanel(c, panel, variant2_area_C, posY++);
        addPanel(c, panel, variant2_area_D, posY++);
        addPanel(c, panel, variant2_area_E_D, posY++);
        addPanel(c, panel, variant2_area_F, posY++);
        addPanel(c, panel, variant2_area_S, posY++);
        addPanel(c, panel, variant2_area_CHb, posY++);
        addPanel(c, panel, variant2_area_LA1c, posY++);
        addPanel(c, panel, variant2_area_LA1c_CHb, posY++);

        // Second column, restarting at row 0.
        posY = 0;
        c.gridx = 1;
        addPanel(c, panel, variant2_area_P1, posY++);
        addPanel(c, panel, variant2_area_P2, posY++);
        addPanel(c, panel, variant2_area_P3, posY++);
        addPanel(c, panel, variant2_area_P4, posY++);
        addPanel(c, panel, variant2_area_UnknownN, posY++);
        addPanel(c, panel, variant2_area_C_Window, posY++);
        addPanel(c, panel, variant2_area_D_Window, posY++);
        addPanel(c, panel, variant2_area_E_Window, posY++);
        addPanel(c, panel, variant2_area_S_Window, posY++);
        addPanel(c, panel, variant2_area_E_D_Window, posY++);
        addPanel(c, panel, variant2_area_Variant_Window, posY++);
        addPanel(c, panel, variant2_area_total, posY++);
        addPanel(c, panel, hlc723_area_h_fp, posY++);
        addPanel(c, panel, hlc723_area_h_v0 ,posY++);
        addPanel(c, panel, hlc723_area_h_v1 ,posY++);
        addPanel(c, panel, hlc723_area_h_v2 ,posY++);

        c.gridx = 0;
        c.gridy = posY++;
        c.gridwidth = 2;

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        panel.add(new JPanel(), c);
    }


	/**
	 * Time sub-tab: seventeen buttons in column 0 and eleven in column 1, with the same running
	 * row counter.
	 */
	private void montaPanelVariant2Time(GridBagConstraints c, JPanel panel) {
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;

		int posY = 0;
		addPanel(c, panel, variant2_time_A0, posY++);
		addPanel(c, panel, variant2_time_A1a, posY++);
		addPanel(c, panel, variant2_time_A1b, posY++);
		addPanel(c, panel, variant2_time_A1c, posY++);
		addPanel(c, panel, variant2_time_A1cIFCC, posY++);
		addPanel(c, panel, variant2_time_A1cJDS, posY++);
		addPanel(c, panel, variant2_time_A1cMono_S, posY++);
		addPanel(c, panel, variant2_time_A2, posY++);
		addPanel(c, panel, variant2_time_Ao, posY++);
		addPanel(c, panel, variant2_time_C, posY++);
		addPanel(c, panel, variant2_time_D, posY++);
		addPanel(c, panel, variant2_time_E_D, posY++);
		addPanel(c, panel, variant2_time_F, posY++);
		addPanel(c, panel, variant2_time_S, posY++);
		addPanel(c, panel, variant2_time_CHb, posY++);
		addPanel(c, panel, variant2_time_LA1c, posY++);
		addPanel(c, panel, variant2_time_LA1c_CHb, posY++);

		posY = 0;
		c.gridx = 1;
		addPanel(c, panel, variant2_time_P1, posY++);
		addPanel(c, panel, variant2_time_P2, posY++);
		addPanel(c, panel, variant2_time_P3, posY++);
		addPanel(c, panel, variant2_time_P4, posY++);
		addPanel(c, panel, variant2_time_UnknownN, posY++);
		addPanel(c, panel, variant2_time_C_Window, posY++);
		addPanel(c, panel, variant2_time_D_Window, posY++);
		addPanel(c, panel, variant2_time_E_Window, posY++);
		addPanel(c, panel, variant2_time_S_Window, posY++);
		addPanel(c, panel, variant2_time_E_D_Window, posY++);
		addPanel(c, panel, variant2_time_Variant_Window, posY++);

		c.gridx = 0;
		c.gridy = posY++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;

		panel.add(new JPanel(), c);
	}


	/**
	 * % sub-tab: one column of seventeen rows (0 to 16) and a filler at row 17.
	 */
	private void montaPanelVariant2Percentual(GridBagConstraints c, JPanel panel) {
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;

		int posY = 0;
		addPanel(c, panel, variant2_percentual_A0, posY++);
		addPanel(c, panel, variant2_percentual_A1a, posY++);
		addPanel(c, panel, variant2_percentual_A1b, posY++);
		addPanel(c, panel, variant2_percentual_SA1cIFCC, posY++);
		addPanel(c, panel, variant2_percentual_Ao, posY++);
		addPanel(c, panel, variant2_percentual_HbA2, posY++);
		addPanel(c, panel, variant2_percentual_HbC, posY++);
		addPanel(c, panel, variant2_percentual_HbD, posY++);
		addPanel(c, panel, variant2_percentual_HbF, posY++);
		addPanel(c, panel, variant2_percentual_HbS, posY++);
		addPanel(c, panel, variant2_percentual_CHb, posY++);
		addPanel(c, panel, variant2_percentual_LA1c, posY++);
		addPanel(c, panel, variant2_percentual_total, posY++);

		// The HLC-723 rows continue the same column under Total A1, on rows 13 to 16.
		addPanel(c, panel, hlc723_percentual_h_fp, posY++);
		addPanel(c, panel, hlc723_percentual_h_v0, posY++);
		addPanel(c, panel, hlc723_percentual_h_v1, posY++);
		addPanel(c, panel, hlc723_percentual_h_v2, posY++);

		c.gridx = 0;
		c.gridy = posY++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;

		panel.add(new JPanel(), c);
	}


	/**
	 * Planilha Resultado grid: columns of 17, 17 and 10 buttons, with no filler row.
	 */
	private void montarPanelPlanilhaResultados() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		planilhaResultado.add(planilhaResultado_NA, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_MG, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_AL, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_P, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_S, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_K, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CA, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_TI, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_FE, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_NI, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CU, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_ZN, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SR, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SN, c);
		// From Ba on, column 0 cells get weightx 1.
		c.weightx = 1;
		c.weighty = 0;
		c.gridy++;
		planilhaResultado.add(planilhaResultado_BA, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_PB, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_BI, c);

		// Column 1, from U to Te; fill is BOTH from here on.
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		planilhaResultado.add(planilhaResultado_U, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_LI, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_BE, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_B, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CR, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_MN, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_GE, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_AS, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SE, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_ZR, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_AG, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CD, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SB, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_TL, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_HG, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_TE, c);

		// Column 2, from W to PRAL.
		c.gridx = 2;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		planilhaResultado.add(planilhaResultado_W, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_V, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_MO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_RB, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_FLUORETO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SI, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_DUREZA, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SULFATO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CLORETO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_PRAL, c);
	}


	/**
	 * Places radioButton at row i of the column already set in c.
	 */
	private void addPanel(GridBagConstraints c, JPanel panel, RRadioButton radioButton, int i) {
		c.gridy = i;
		panel.add(radioButton, c);
	}


	/**
	 * Shows or hides the child-exam row and resizes the dialog to 900 wide: 570 high when the row
	 * is visible, 30 pixels less (540) when hidden.
	 */
	private void setDesmembramentoHabilitado(boolean state) {
		if (state) {
			topPanel.setVisible(true);
			this.setPreferredSize(new Dimension(900, 570));
			this.setSize(new Dimension(900, 570));
		} else {
			topPanel.setVisible(false);
			this.setPreferredSize(new Dimension(900, 540));
			this.setSize(new Dimension(900, 540));
		}
	}


	/**
	 * The visibility of topPanel is the only record of whether child exams are in use.
	 */
	private boolean isDesmembramentoHabilitado() {
		return topPanel.isVisible();
	}


	private void carregaExamesDesmembrados() {
		try {
			// A null result makes the length check throw, and the catch handles that like a failed
			// lookup.
			CodString[] temp = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa_codigo, mco_codigo);
			if (temp.length > 0) {
				filhos = new ExameMaterial[temp.length];
				int i = 0;
				for (CodString c : temp) {
					filhos[i++] = new ExameMaterial(c.getString(), c.getCodigo());
				}
				setDesmembramentoHabilitado(true);

				for (ExameMaterial f : filhos) {
					box.addItem(f);
				}
				// Selecting index 0 ensures getCampoSelecionado finds an item to cast whenever the
				// row is visible.
				box.setSelectedIndex(0);

			} else {
				// Every path through this method sets topPanel's visibility, so after construction
				// the flag reflects whether child exams were loaded.
				setDesmembramentoHabilitado(false);
			}

		} catch (Exception ex) {
			// The error is reported against this dialog, and the row is hidden as in the empty
			// case.
			ErrorLogger.mostraMensagem(this, "Não foi possível identificar/carregar os exames desmembrados.\n" + ex.toString(), ex.getStackTrace());
			setDesmembramentoHabilitado(false);
		}
	}


	/**
	 * Preselects the button for a stored field name. A null or blank name leaves everything
	 * unselected. A name in field@exam#material form first moves the combo to that child exam. A
	 * MicroScan '-order' suffix is written into every order field. The remaining field name is
	 * compared with each button's nome in grupo order, and the first equal button is selected.
	 */
	@Override
	public void setCampoSelecionado(String nomeCampo) {
		if ((nomeCampo == null) || (nomeCampo.trim().equals(""))) {
			return;
		}

		if (nomeCampo.equalsIgnoreCase(alimentos.getSelectedValue())) {
			genarrayt.setFocusable(true);
			alimentos.setSelectedValue(nomeCampo, true);
		}
		if (nomeCampo.equalsIgnoreCase(euroLine.getSelectedValue())) {
			euroLineScan.setFocusable(true);
			euroLine.setSelectedValue(nomeCampo.trim(), true);
		}

		// A name in the form field@exam#material (word characters, then digits) also selects that
		// child exam in the combo box, and only the field part is kept for matching the radio
		// buttons, plus any trailing "-order". Example: "glicose@GLI#2" selects exam "GLI" with
		// material 2 and matches "glicose". A material code beyond the int range throws
		// NumberFormatException.
		if (nomeCampo.matches("\\w+@\\w+#\\d+(-.*)?")) {
			// arr, sus and hif hold the positions of '@', '#' and the first '-' after '#'.
			int arr = nomeCampo.indexOf("@");
			int sus = nomeCampo.indexOf("#");
			int hif = nomeCampo.indexOf("-", sus);
			String exaKodigo = nomeCampo.substring(arr + 1, sus);
			// Without a '-', the material code runs to the end of the string; with one, it stops
			// just before it.
			String mcoKodigo = (hif < 0) ? nomeCampo.substring(sus + 1) : nomeCampo.substring(sus + 1, hif);
			// Keeps the '-order' part on the field name so trataCamposAutoScan can still read it.
			// For example, 'farmacoVlr03@EX#2-7' gives exam 'EX', material '2' and field
			// 'farmacoVlr03-7'.
			nomeCampo = nomeCampo.substring(0, arr) + ((hif < 0) ? "" : nomeCampo.substring(hif));
			ExameMaterial exame = new ExameMaterial(exaKodigo, new Integer(mcoKodigo));
			// On this non-editable combo, setSelectedItem keeps the current item when no entry
			// equals the one built here.
			box.setSelectedItem(exame);
		}

		// Buttons are checked in grupo order: interface buttons from carregaCamposEspecificos
		// first, then the fixed ones in jbInit's add order.
		Enumeration<AbstractButton> botoes = grupo.getElements();
		while (botoes.hasMoreElements()) {
			RRadioButton b = (RRadioButton) botoes.nextElement();
			String temp = b.getNomeCampo();
			// On the first pass this strips a MicroScan '-order' suffix and fills the order
			// fields. The result holds no '-' from that suffix, so later passes return it
			// unchanged.
			nomeCampo = trataCamposAutoScan(nomeCampo);
			// Exact, case-sensitive comparison. The first match is selected and the search stops,
			// so a name shared by two buttons always resolves to the earlier one.
			if ((temp != null) && (temp.equals(nomeCampo))) {
				b.setSelected(true);
				return;
			}
		}
	}


	/**
	 * Strips an order suffix from MicroScan names. For a name that starts with 'farmaco' or
	 * 'OrganismClass' and contains '-', everything from the first '-' is removed. The part after
	 * it, when non-empty and accepted by StringUtil.validaNumero, is copied into every order
	 * field. For example, 'farmacoNome05-3' fills the fields with '3' and returns 'farmacoNome05'.
	 * Other names come back unchanged.
	 */
	private String trataCamposAutoScan(String nomeCampo) {
		if ((nomeCampo.startsWith("farmaco") || nomeCampo.startsWith("OrganismClass")) && nomeCampo.contains("-")) {
			String ordem = nomeCampo.substring(nomeCampo.indexOf("-") + 1, nomeCampo.length());
			
			// An empty or non-numeric order is dropped silently; the name is still cut at the '-'.
			boolean existeValorOrdemDigitado = !Funcoes.textoVazio(ordem) && StringUtil.validaNumero(ordem);
			if(existeValorOrdemDigitado) {
				setarValorTextFieldsAutoScan(ordem);
			}
			return nomeCampo.substring(0, nomeCampo.indexOf("-"));
		}
		return nomeCampo;
	}

	
	/**
	 * Writes valor into every JTextField found, at any depth, in all MicroScan sub-tabs, so after
	 * a reselect all six order fields show the same number.
	 */
	public void setarValorTextFieldsAutoScan(String valor) {
		// Does nothing when the tabbed pane is missing or has no tabs.
		if(tabbedMicroScan == null || tabbedMicroScan.getTabCount() == 0) return;
		
		for (int i = 0; i < tabbedMicroScan.getTabCount(); i++) {
	        Component component = tabbedMicroScan.getComponentAt(i);
	        if (component instanceof Container) {
	            percorrerContainerEBuscarTextFields((Container) component, valor);
	        }
	    }
	 }

	
	/**
	 * Depth-first walk of a container tree that sets the text of every text field.
	 */
	private void percorrerContainerEBuscarTextFields(Container container, String valor) {
		for (Component comp : container.getComponents()) {
			// Text fields are checked first because a JTextField is itself a Container; otherwise
			// the second branch would descend into it instead of setting it.
			if (comp instanceof JTextField) {
				((JTextField) comp).setText(valor);
			} else if (comp instanceof Container) {
				percorrerContainerEBuscarTextFields((Container) comp, valor);
			}
		}
	}


	@Override
	public String getCampoSelecionado() {
		if (nenhum) {
			return null;
		}

		// List selections are checked before any radio button, so a list selection takes
		// precedence over a selected button.
		if (!alimentos.isSelectionEmpty()) {
			return alimentos.getSelectedValue();
		}
		if (!euroLine.isSelectionEmpty()) {
			return euroLine.getSelectedValue().trim();
		}
		
		// Empty unless the MicroScan tab is showing and its visible sub-tab holds the selected
		// button.
		String valorOrdemAutoScan = pegaValorOrdemAutoScan();
		
		// grupo allows at most one selected button, so the first selected one found is the answer.
		Enumeration<AbstractButton> botoes = grupo.getElements();
		while (botoes.hasMoreElements()) {
			RRadioButton b = (RRadioButton) botoes.nextElement();
			if (b.isSelected()) {
				// With child exams shown, the name is decorated; without them it is returned as
				// is, plus any order.
				if (isDesmembramentoHabilitado()) {
					String nome = b.getNomeCampo();
					if (nome == null) {
						return null;
					}
					// Observation fields skip both the child-exam suffix and any order suffix.
					if (nome.matches("observacao_[012][0-9]")) {
						return nome;
					}
					// The casts rely on the combo holding ExameMaterial items and on
					// carregaExamesDesmembrados having selected one. If the selected ExameMaterial
					// reports exam 'HEM' and material '1', leucocitos becomes 'leucocitos@HEM#1'.
					String filho = ((ExameMaterial) box.getSelectedItem()).getNomeExame();
					String mat = ((ExameMaterial) box.getSelectedItem()).getCodigoMaterial();
					StringBuilder retorno = new StringBuilder(nome);
					retorno.append("@");
					retorno.append(filho);
					retorno.append("#");
					retorno.append(mat);
					
					// The order goes last: 'farmacoVlr03@EX#2' with order 7 becomes
					// 'farmacoVlr03@EX#2-7', the form setCampoSelecionado parses.
					if(!Funcoes.textoVazio(valorOrdemAutoScan)) {
						return formataValorOrdemAutoScan(retorno.toString(), valorOrdemAutoScan);
					}
					return retorno.toString();
				}
				
				// Without child exams the order follows the bare name, for example
				// 'farmacoVlr03-7'.
				if(!Funcoes.textoVazio(valorOrdemAutoScan)) {
					return formataValorOrdemAutoScan(b.getNomeCampo(), valorOrdemAutoScan);
				}
				
				return b.getNomeCampo();
			}
		}
		
		// Null when no list entry and no button is selected.
		return null;
	}

	
	/**
	 * Reads the order to append: the text of the visible MicroScan sub-tab's order field, but only
	 * when that same sub-tab contains the selected button; otherwise an empty string.
	 */
	private String pegaValorOrdemAutoScan() {
		if (!isAbaMicroScanSelecionada()) {
			return "";
		}

		// Every MicroScan sub-tab added in jbInit is a JPanel, which makes this cast hold.
		JPanel selectedPanel = (JPanel) tabbedMicroScan.getSelectedComponent();
		ScanResult result = buscarComponentesNoPainel(selectedPanel);
		// For example, when a Medicamentos button is selected while the Interpretação sub-tab is
		// showing, no order is appended.
		return result.botaoSelecionado ? result.valorOrdem : "";
	}


	/**
	 * Result of buscarComponentesNoPainel: whether a selected RRadioButton was found, and the
	 * order text found.
	 */
	private static class ScanResult {
		
		boolean botaoSelecionado;
		String valorOrdem;

		ScanResult(boolean botaoSelecionado, String valorOrdem) {
			this.botaoSelecionado = botaoSelecionado;
			this.valorOrdem = valorOrdem;
		}
	}


	/**
	 * Compares the selected top-level tab title with the MicroScan title, ignoring case.
	 */
	private boolean isAbaMicroScanSelecionada() {
		return tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).equalsIgnoreCase("MicroScan/AutoScan");
	}

	
	/**
	 * Recursive search of one sub-panel. A selected RRadioButton anywhere sets botaoSelecionado. A
	 * text field directly in this container sets the order whenever it is reached; an order from a
	 * nested container is used only while none has been found yet.
	 */
	private ScanResult buscarComponentesNoPainel(Container container) {
		boolean botaoSelecionado = false;
		String valorOrdem = "";

		for (Component component : container.getComponents()) {
			// Unselected radio buttons, like labels, fall through to the Container branch and are
			// searched as containers.
			if (component instanceof RRadioButton && ((RRadioButton) component).isSelected()) {
				botaoSelecionado = true;
			} else if (component instanceof JTextField) {
				// Each MicroScan sub-panel built in this class holds a single order field, so one
				// text value is found per panel.
				valorOrdem = ((JTextField) component).getText();
			} else if (component instanceof Container) {
				ScanResult resultadoInterno = buscarComponentesNoPainel((Container) component);
				botaoSelecionado = botaoSelecionado || resultadoInterno.botaoSelecionado;
				// Only fills an order not found yet, so a value seen earlier is kept.
				if (valorOrdem.isEmpty()) {
					valorOrdem = resultadoInterno.valorOrdem;
				}
			}
		}
		return new ScanResult(botaoSelecionado, valorOrdem);
	}


	/**
	 * Joins field and order with '-'; 'farmacoNome05' and '3' give 'farmacoNome05-3'.
	 */
	private String formataValorOrdemAutoScan(String campo, String ordem) {
		return String.format("%s-%s", campo, ordem);
	}


	/**
	 * True after OK or Remover; false after Cancelar or closing the window.
	 */
	@Override
	public boolean ok() {
		return fechouOk;
	}


	/**
	 * Blocks until the modal dialog is disposed; read ok() and getCampoSelecionado afterwards.
	 */
	@Override
	public void mostrar() {
		setVisible(true);
	}


	/**
	 * Marks the link as removed: nenhum makes getCampoSelecionado return null, and fechouOk makes
	 * ok() true.
	 */
	private void removerRelacionamento() {
		nenhum = true;
		fechouOk = true;
		Enumeration<AbstractButton> botoes = grupo.getElements();
		while (botoes.hasMoreElements()) {
			RRadioButton b = (RRadioButton) botoes.nextElement();
			b.setSelected(false);
		}
	}


    /**
     * When an RRadioButton registered with this listener becomes selected, nenhum is cleared, so a
     * new choice cancels an earlier removal mark.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof RRadioButton) {
            RRadioButton r = (RRadioButton) e.getSource();
            if (r.isSelected()) {
                nenhum = false;
            }
        }
    }


    /**
     * Adds interface-defined fields. It reads int_xml and int_descricao for fil_codigo and
     * int_codigo. When the XML has a non-empty protocolo, the fixed Sebia layout is used instead.
     * Otherwise each variavel whose tipo equals EDIT_RELACIONA and whose valor is non-empty
     * becomes a button labelled valor and named nome, goes into grupo, and is shown on a tab
     * titled int_descricao. Errors propagate to jbInit.
     */
    private void carregaCamposEspecificos() throws NumberFormatException, SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("select int_xml, int_descricao from interface where fil_codigo = ").append(fil_codigo);
        sql.append(" and int_codigo = ").append(int_codigo);
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        try {
            rs = st.executeQuery(sql.toString());
            // Only the first returned row is used; no row means no extra tab.
            if (rs.next()) {
                String xml = rs.getString("int_xml");
                if (!Funcoes.textoVazio(xml)) {
                    // protocolo and variaveis are read from the XML text with StringUtil.getValor.
                    String protocolo = StringUtil.getValor(xml, "protocolo");
                    String xmlVariaveis = StringUtil.getValor(xml, "variaveis");

                    // an interface with a protocol uses the fixed Sebia field layout
                    if (!Funcoes.textoVazio(protocolo)) {
                        carregaCamposEspecificosSebia("Sebia", xmlVariaveis);
                        return;
                    }

                    // Buttons collected here go into grupo immediately, ahead of every fixed
                    // button.
                    ArrayList<RRadioButton> vars = new ArrayList<RRadioButton>();
                    // Each variavel element yields its nome, valor and tipo.
                    String[] variaveis = StringUtil.getValores(xmlVariaveis, "variavel");
                    for (String s : variaveis) {
                        String nome = StringUtil.getValor(s, "nome");
                        String valor = StringUtil.getValor(s, "valor");
                        String tipo = StringUtil.getValor(s, "tipo");
                        StringUtil.getValor(s, "dependente");

                        // Only relation variables with a non-empty label become buttons; the
                        // others are skipped.
                        if (tipo.equalsIgnoreCase(InterfaceamentoConfiguracao.EDIT_RELACIONA) && !Funcoes.textoVazio(valor)) {
                            RRadioButton r = new RRadioButton(valor, nome);
                            vars.add(r);
                            grupo.add(r);
                        }
                    }
                    // The tab and grid are created only when at least one button qualifies; the
                    // tab is appended after all fixed tabs.
                    if (vars.size() > 0) {
                        tabbedPane.addTab(rs.getString("int_descricao"), equipPanel);
                        GridBagConstraints c = new GridBagConstraints();
                        c.fill = GridBagConstraints.HORIZONTAL;
                        c.anchor = GridBagConstraints.NORTHWEST;
                        c.gridx = 0;
                        c.gridy = 0;
                        c.weightx = 0;
                        c.weighty = 0;
                        c.gridwidth = 1;
                        c.gridheight = 1;
                        // i starts at 1 and a new column begins when i is a multiple of 10. Column
                        // 0 therefore takes nine buttons (rows 0 to 8) and each later column ten;
                        // the tenth button, for example, opens column 1 at row 0.
                        int i = 1;
                        for (RRadioButton r : vars) {
                            if (i % 10 == 0) {
                                c.gridx++;
                                c.gridy = 0;
                            }
                            equipPanel.add(r, c);
                            c.gridy++;
                            i++;
                        }
                        // Filler at row 10, spanning ten columns below the tallest column (rows 0
                        // to 9).
                        JPanel pnl = new JPanel();
                        c.gridy = 10;
                        c.gridwidth = 10;
                        c.fill = GridBagConstraints.BOTH;
                        c.weightx = 1;
                        c.weighty = 1;
                        equipPanel.add(pnl, c);
                    }
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }


    /**
     * Builds the fixed Sebia tab. For n from 1 to 20 it creates '% Fração n' named
     * fracaoN_porcentagem and '# Fração n' named fracaoN_contagem. Four totals and image buttons
     * follow, 44 in all, each added to grupo ahead of the fixed buttons.
     */
    private void carregaCamposEspecificosSebia(String descricaoAba, String xmlVariaveis) throws NumberFormatException, SQLException {
        ArrayList<RRadioButton> vars = new ArrayList<RRadioButton>();
        // Fraction n adds two buttons in a row, so the 0-based buttons 2n-2 and 2n-1 belong to it.
        for (int i = 0; i < 20; i++) {
            int seq = i + 1;
            String fracaoNome = "% Fração " + seq;
            String fracaoRelacionamento = "fracao" + seq + "_porcentagem";
            RRadioButton r = new RRadioButton(fracaoNome, fracaoRelacionamento);
            vars.add(r);
            grupo.add(r);

            fracaoNome = "# Fração " + seq;
            fracaoRelacionamento = "fracao" + seq + "_contagem";
            r = new RRadioButton(fracaoNome, fracaoRelacionamento);
            vars.add(r);
            grupo.add(r);
        }

        // These locals shadow the fields of the same name, creating separate buttons with the same
        // nomes as the Eletroforese ones; being earlier in grupo, they win when those names are
        // reselected.
        RRadioButton eletroforese_proteinas_totais = new RRadioButton("Proteinas Totaís", "proteinas_totais");
        RRadioButton eletroforese_relacao_ag = new RRadioButton("Relação A/G", "relacao_ag");
        RRadioButton eletroforese_imagem_grafico = new RRadioButton("Imagem Gráfico", "eforese_grafico");
        RRadioButton eletroforese_imagem_curva = new RRadioButton("Imagem Curva", "eforese_curva");
        vars.add(eletroforese_proteinas_totais);
        vars.add(eletroforese_relacao_ag);
        vars.add(eletroforese_imagem_grafico);
        vars.add(eletroforese_imagem_curva);

        grupo.add(eletroforese_proteinas_totais);
        grupo.add(eletroforese_relacao_ag);
        grupo.add(eletroforese_imagem_grafico);
        grupo.add(eletroforese_imagem_curva);

        if (vars.size() > 0) {
            tabbedPane.addTab(descricaoAba, equipPanel);
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            // i starts at 0, so the first button already moves gridx to 1 and column 0 stays
            // empty. Button k sits in column 1 + k/10, row k%10. For example, '# Fração 6' is k =
            // 11, in column 2, row 1; the 44 buttons fill columns 1 to 5.
            int i = 0;
            for (RRadioButton r : vars) {
                if (i % 10 == 0) {
                    c.gridx++;
                    c.gridy = 0;
                }
                equipPanel.add(r, c);
                c.gridy++;
                i++;
            }
            // After the loop i is 44, so the filler goes to row 45 in column 0, spanning ten
            // columns.
            c.gridx = 0;
            c.gridy = i + 1;
            JPanel pnl = new JPanel();
            c.gridwidth = 10;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.weighty = 1;
            equipPanel.add(pnl, c);
        }
    }
}
