package evtevex.laboratorio.interfaceamento.exames;

import evtevex.comum.Conexao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.componentes.BotaoNavegavel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

/**
 * Modal dialog for choosing one result field of an exam out of many tabs. Every selectable field
 * is an RRadioButton that is placed on one tab panel and also added to the single ButtonGroup
 * grupo, so at most one field is selected across all tabs at any time.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {

	/**
	 * Top-level tab strip. tabbedMicroScan, tabbedHistograma and tabbedtabbedVariant2 are nested
	 * inside it as tabs of their own, so their panels sit two levels deep.
	 */
	JTabbedPane tabbedPane = new JTabbedPane();
	JTabbedPane tabbedMicroScan = new JTabbedPane();
	JTabbedPane tabbedHistograma = new JTabbedPane();
	JTabbedPane tabbedtabbedVariant2 = new JTabbedPane();
	/**
	 * Holds only the box combo, under the titled border set in jbInit.
	 */
	JPanel topPanel = new JPanel(new GridBagLayout());
	/**
	 * Right-aligned row for the Remover, OK and Cancelar buttons, shown in the order they are
	 * added.
	 */
	JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	JPanel simplesPanel = new JPanel(new GridBagLayout());
	JPanel hemoPanel = new JPanel(new GridBagLayout());
	/**
	 * The Hemograma panel is shown through this scroll pane rather than directly. Its first three
	 * columns run to 28 rows (0 to 27), more than the fixed dialog height can show.
	 */
	JScrollPane scrollHemo = new JScrollPane();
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
	JPanel gasometriaPanel = new JPanel(new GridBagLayout());
	JPanel a1cPanel = new JPanel(new GridBagLayout());
	JPanel manualPanel = new JPanel(new GridBagLayout());
	JPanel aclPanel = new JPanel(new GridBagLayout());
	JPanel coagulacaoPanel = new JPanel(new GridBagLayout());
	JPanel variant2Area = new JPanel(new GridBagLayout());
	JPanel variant2Time = new JPanel(new GridBagLayout());
	JPanel variant2Percentual = new JPanel(new GridBagLayout());
	/**
	 * Unlike the other panels, these two use BorderLayout, so their contents are added by position
	 * rather than with GridBagConstraints. A second component added without a position replaces
	 * the first one in CENTER.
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

	JComboBox box = new JComboBox<>();
	/**
	 * One group for every field on every tab. Selecting a button anywhere deselects the previous
	 * one, which is what limits the choice to a single field. A button placed on a panel but never
	 * added here can be selected alongside another.
	 */
	ButtonGroup grupo = new ButtonGroup();

	RRadioButton res_quanti = new RRadioButton("Resultado Quantitativo", "resultado_quantitativo");
	RRadioButton res_quali = new RRadioButton("Resultado Qualitativo", "resultado_qualitativo");
	RRadioButton rep_quanti = new RRadioButton("Repetição Quantitativo", "repeticao_quantitativo");
	RRadioButton rep_quali = new RRadioButton("Repetição Qualitativo", "repeticao_qualitativo");
	RRadioButton flag_alerta = new RRadioButton("Flag Alerta", "flag_alerta");
	RRadioButton data_resultado = new RRadioButton("Data Resultado", "data_resultado");

	/**
	 * Spans the first three columns of row 0 on the Hemograma tab, above the per/con/label rows.
	 */
	RRadioButton hemo_leuco = new RRadioButton("Leucócitos", "leucocitos");

	/**
	 * Plain labels for the third Hemograma column. They are never added to grupo and cannot be
	 * selected.
	 */
	JLabel hemo_blast_lab = new JLabel("Blastos");
	JLabel hemo_basto_lab = new JLabel("Bastonados");
	JLabel hemo_segme_lab = new JLabel("Segmentados");
	JLabel hemo_mielo_lab = new JLabel("Mielócitos");

	/**
	 * Builds the whole dialog. exa_codigo and fil_codigo must already hold the exam being edited,
	 * since the title is built from them first. Meant to run once per instance, because each call
	 * registers the button listeners again. Any exception from the database lookup or the helper
	 * methods propagates to the caller.
	 */
	public void jbInit() throws Exception {
		// Called before the description lookup below; its return value is discarded.
		Conexao.getStatement();
		// The title shows the exam code and the description read through BDUtil for the given
		// fil_codigo.
		setTitle("Relacionamento de campos (" + exa_codigo + ") - "
				+ BDUtil.getExmDescricao(fil_codigo, exa_codigo));
		// Preferred, minimum, maximum and current size are all pinned to 750x650 and resizing is
		// turned off, so every tab has to fit this area. Taller content has to go through a scroll
		// pane, as the Hemograma tab does.
		setPreferredSize(new Dimension(750, 650));
		setMinimumSize(new Dimension(750, 650));
		setMaximumSize(new Dimension(750, 650));
		setSize(new Dimension(750, 650));
		setResizable(false);
		// Modal, so setVisible(true) blocks the caller until one of the buttons disposes the
		// dialog. After that the caller can read fechouOk and nenhum.
		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.NORTH);
		// CENTER takes all the space left between the combo row on top and the button row below.
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);


		// The vertical bar is always shown, so the viewport width stays the same whether or not
		// the content overflows.
		scrollHemo.setViewportView(hemoPanel);
		scrollHemo.setPreferredSize(new Dimension(250, 250));
		scrollHemo.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// Tab indices follow this insertion order, including the four tabs appended after
		// MicroScan/AutoScan. Anything that selects a tab by index depends on this order.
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
		tabbedPane.addTab("Variant II/Tosoh HLC-723", tabbedtabbedVariant2);
		tabbedPane.addTab("Urocultura", uroculturaPanel);
		tabbedPane.addTab("Genarrayt", genarrayt);
		tabbedPane.addTab("Euro Line Scan", euroLineScan);
		
		tabbedPane.addTab("Eletrólitos (íons)", eletrolitosIons);
		tabbedPane.addTab("Planilha Resultado", planilhaResultado);
		// JTabbedPane.add(String, Component) adds a tab with that title, the same as addTab, so
		// mixing the two forms here makes no difference to the result.
		tabbedMicroScan.add("Resultado", microScanValor);
		tabbedMicroScan.add("Interpretação", microScanInterpreacao);
		tabbedMicroScan.add("Medicamentos", microScanMedicamento);
		tabbedMicroScan.add("Systemic", microScanSystemic);
		tabbedMicroScan.add("Urine", microScanUrine);
		tabbedMicroScan.addTab("Resultado", microScanResultado);
		tabbedPane.addTab("MicroScan/AutoScan", tabbedMicroScan);
		
		// Same add(String, Component) form. These become the last four top-level tabs, after
		// MicroScan/AutoScan.
		tabbedPane.add("Icap 6000", panelIcap600);
		tabbedPane.add("Vitek 2", panelVitek2);
		tabbedPane.add("Leitora Petrifilm", panelPetrifilm);
		tabbedPane.add("SDS 7500 Fast", sds7500Panel);
		
		
		// The contents of these three tabs come from the montaPanelVariant2* calls at the end of
		// jbInit.
		tabbedtabbedVariant2.addTab("Area", variant2Area);
		tabbedtabbedVariant2.addTab("Time", variant2Time);
		tabbedtabbedVariant2.addTab("%", variant2Percentual);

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
		// The cast requires every member of grupo to be an RRadioButton. Any other AbstractButton
		// in the group would make this line throw ClassCastException.
		Enumeration<AbstractButton> botoes = grupo.getElements();
		while (botoes.hasMoreElements()) {
			RRadioButton b = (RRadioButton) botoes.nextElement();
			b.addActionListener(this);
		}

		carregaCamposEspecificos();

		// nenhum is cleared here and again when OK closes the dialog.
		nenhum = false;
		// Group membership starts here. Every field button goes through grupo.add in addition to
		// its panel add further down. The order of these adds has no effect on the layout, which
		// comes only from the panel adds; it only changes the order getElements returns.
		grupo.add(res_quanti);
		grupo.add(res_quali);
		grupo.add(rep_quanti);
		grupo.add(rep_quali);
		grupo.add(flag_alerta);
		grupo.add(data_resultado);

		// Hemograma fields: the _con and _per pairs first, then the other series, which match the
		// columns laid out further down.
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

		grupo.add(eletrolitosK);
		grupo.add(eletrolitosNa);
		grupo.add(eletrolitosCl);
		grupo.add(eletrolitosCa);
		grupo.add(eletrolitosPh);
		grupo.add(eletrolitosnCa);
		grupo.add(eletrolitosiCa);
		grupo.add(eletrolitostCa);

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


		grupo.add(centaur_coff);
		grupo.add(centaur_indx);
		grupo.add(centaur_rlu);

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

		// Numbered manual_valor1 to manual_valor50 with no leading zero, unlike the farmaco*
		// families below, which use two digits (01 to 50).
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
		
		// Five families of 50 buttons each (Nome, Vlr, Interpretacao, Systemic, Urine). All of
		// them are in the same group, so only one of the 250 can be selected at a time.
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
		
		// Each antibiotic contributes three buttons (rbMic*, rbDiam*, rbCat*). All three share the
		// one group, so choosing one of them for an antibiotic clears the other two and any other
		// field.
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
		
		grupo.add(contagemBruta);
		grupo.add(contagemEditada);
		grupo.add(contagemCalculada);
		
		grupo.add(contagemBrutaGas);
		grupo.add(contagemEditadaGas);
		grupo.add(contagemCalculadaGas);
		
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
		
		
		// Cancel only disposes. It sets neither fechouOk nor nenhum, so both keep the values they
		// had when the dialog opened.
		botaoCancelar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// The flags are set before dispose() because dispose releases the modal wait in the
		// caller, which then reads them.
		botaoOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nenhum = false;
				fechouOk = true;
				dispose();
			}
		});

		// removerRelacionamento runs to completion before the dialog closes. If it throws, dispose
		// is never reached and the dialog stays open. fechouOk is not set on this path.
		botaoRemover.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removerRelacionamento();
				dispose();
			}
		});

		topPanel.setBorder(BorderFactory.createTitledBorder("Desmembramento"));
		// b is used only for the combo. weightx 1 gives its cell all the extra width, while WEST
		// with no fill keeps the combo at its preferred size on the left.
		GridBagConstraints b = new GridBagConstraints();
		b.anchor = GridBagConstraints.WEST;
		b.weightx = 1;
		topPanel.add(box, b);
		// In Swing, disabling a JPanel does not carry over to its children, so box keeps its own
		// enabled state.
		topPanel.setEnabled(false);
		bottomPanel.add(botaoRemover);
		bottomPanel.add(botaoOk);
		bottomPanel.add(botaoCancelar);

		// c is reused for every panel. GridBagLayout copies the constraints on each add, so
		// changing c afterwards does not move a component already placed. Any field left unchanged
		// does carry over to the next add, even across panels, which is why each section resets
		// fill, anchor, weights and spans before it starts.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		// Simple tab: three columns of three rows. Column 0 holds the results and data_resultado,
		// column 1 the repetitions and flag_alerta, column 2 the centaur_* entries.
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

		// c is local and this call does not receive it. Fill and anchor are reset next because the
		// filler just above left fill at BOTH and both weights at 1.
		setToolTipsHemograma();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 3;
		c.gridheight = 1;
		hemoPanel.add(hemo_leuco, c);

		// Columns 0, 1 and 2 are paired by row only. The _per button, the _con button and the
		// label for the same cell type must share one gridy. Rows 1 to 13 are set explicitly and
		// rows 14 to 27 come from gridy++, so a row inserted in one column must be inserted at the
		// same position in the other two.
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

		// From row 14 on, gridy++ sets the rows: gra 14, celmed 15, mid 16, ig 17, mxd 18,
		// reticulocitos 19, lic 20, pmn 21, neu_bf 22, mn 23, aly 24, nrbc 25, eos_bf 26, inr 27.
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

		// Same rows as column 0, holding the _con counterparts.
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

		// Labels for the same rows. Row 13 uses hemo_celNaoCorada_lab for the naocorada pair, and
		// row 16 uses hemo_conmid_lab for the mid pair.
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

		// Columns 3 and 4 get weightx 1, so extra width goes to them while columns 0 to 2 stay at
		// weightx 0. gridwidth is still 1 from column 2.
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

		// Column 4 runs from row 0 to row 17, deeper than column 3, which stops at row 15.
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

		// c is not passed in, so configuraAbaUrina cannot change it. The values left by column 4
		// (gridx 4, weightx 1) are reset just below.
		configuraAbaUrina();

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		// Urocultura tab: a single column using rows 0 to 6.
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

		// The filler goes below the last row with fill BOTH and weight 1 in both directions. It
		// takes all spare space and keeps the buttons packed at the top left; without it
		// GridBagLayout would center the grid in the tab. Its gridwidth of 6 simply spans past the
		// single used column.
		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = 6;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		uroculturaPanel.add(pnl, c);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		// Observação tab: observacao_01 to 10 go in column 0 and 11 to 20 in column 1, both with
		// weightx 1.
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
		// Instead of using a filler panel, the last entry takes weighty 1. Row 9 absorbs the spare
		// height, and NORTHWEST keeps every entry at the top of its cell.
		c.weighty = 1;
		obsPanel.add(observacao_20, c);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		// Each row holds the unsuffixed hemoglob_* component in column 0, its _time button in
		// column 1 and its _area button in column 2. Only the _time and _area buttons are in
		// grupo. All three columns have weightx 1 and share the width evenly.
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
		// Row 10 holds hemoglob_total_area alone in column 0, with no _time counterpart.
		hemoglobPanel.add(hemoglob_total_area, c);

		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 11;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		hemoglobPanel.add(pnl, c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		// Row 0 is left empty and the bands start at row 1. Column 0 holds percentages, column 1
		// counts, and column 2 the band component, which is not in grupo.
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
		// WEST stays in effect for the spanning rows 6 to 9 below; the next section sets NORTHWEST
		// back.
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

		// The total, the ratio and the two image entries span all three columns.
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

		// Each histogram sub-tab starts by resetting c, because the previous filler left fill
		// BOTH, both weights at 1 and gridwidth 2.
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

		// This filler sits on row 6, leaving rows 4 and 5 empty. GridBagLayout gives rows with no
		// components zero height, so the gap does not show.
		pnl = new JPanel();
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramaBc.add(pnl, c);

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

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		// The erba_hh560_* scattergram buttons share this tab with the urit_bh70p_* entries and
		// continue its rows.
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

		// The 16 entries fill rows 0 to 15, so gridy++ puts the filler on row 16.
		pnl = new JPanel();
		c.gridy++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramaUritBh70P.add(pnl, c);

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
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		// These four buttons go on the sysmex550XN panel, which is itself a tab of
		// tabbedHistograma.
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
		// This gridy++ leaves gridy at 9, one past the last of the nine entries (rows 0 to 8), so
		// the filler added next goes underneath them.
		c.gridy++;
		
		pnl = new JPanel();
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		histogramaSysmexUN3000.add(pnl, c);
		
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

		// A fresh GridBagConstraints drops everything left by earlier sections, instead of
		// resetting each field one by one.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		// Six columns (gridx 0 to 5), each with weightx 1, so they share the width. The on-screen
		// order follows these adds, not the grupo order above. Columns 0 to 4 take 18 entries each
		// and column 5 takes 14. Moving one entry to another column shifts every later entry in
		// both columns.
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
		// Each column ends by moving gridx one to the right and putting gridy back to 0.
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

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		// A1c tab: one column of eight entries (rows 0 to 7), with the filler on row 8 below them.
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

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		// Five columns of ten. manual_valorN lands on gridx (N-1)/10 and gridy (N-1)%10; for
		// example, manual_valor23 goes to column 2, row 2.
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
		// The filler goes on row 10, under all five columns, and spans six columns.
		pnl = new JPanel();
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 6;
		manualPanel.add(pnl, c);

		// These helpers build the remaining tabs after every field is already in grupo.
		// montaPanelVariant2* receive c as the manual section left it (gridx 0, gridy 10, fill
		// BOTH, both weights 1, gridwidth 6), so they must set every constraint they rely on.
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
}
