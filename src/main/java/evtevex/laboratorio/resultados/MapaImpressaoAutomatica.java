/*
 * Provides a Swing screen that selects requisitions whose exams have no map date yet, using a set
 * of filters, and hands each one to ImprimirMapa for printing on a background
 * ThreadImpressaoAutomatica. Pressing Imprimir saves the filters to the user's parameters, builds
 * an SQL string from them in getSelect and starts the thread. The thread reports back through the
 * ThreadImpAutoListener callbacks implemented here. Those callbacks lock the filter controls and
 * start the elapsed-time timer when a run starts, update the progress bar and the current-record
 * labels per record, and restore everything when the run ends. Filter state is restored from the
 * saved user parameters when the screen is built, and saved again on print and on close.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.laboratorio.util.impressao.ImprimirMapa;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Acts as the ActionListener of every button created with this as listener, and as the listener of
 * each print thread it starts.
 */
public class MapaImpressaoAutomatica extends FrmPadrao implements ActionListener, ThreadImpAutoListener{

	/**
	 * Key under which the tagged filter string from getAtributos is stored in and read from
	 * ParametrosUsuarios.
	 */
	private static final String ULTIMO_FILTRO = "MapaImpressaoAutomatica.ultimoFiltro";
	
	private JLabel labelDataIni = new JLabel("Data Inicial:");
	private JLabel labelDataFin = new JLabel("Data Final:");
	/**
	 * These three labels show the date, code and patient of the requisition being printed; they
	 * are cleared when a query returns and when the run ends.
	 */
	private JLabel labelData = new JLabel();
	private JLabel labelRequisicao = new JLabel();
	private JLabel labelPaciente = new JLabel();
	/**
	 * Elapsed time of the current run, rewritten by cronometro every second and reset to 00:00:00
	 * when it stops.
	 */
	private JLabel labelTempo = new JLabel("00:00:00", SwingConstants.RIGHT);
	/**
	 * Only set, to a completion notice, when a run ends with Automático unchecked.
	 */
	private JLabel labelMensagem = new JLabel("", SwingConstants.CENTER);
	private TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataFin = new TTextField(0, TTextField.DATA);
	private JProgressBar progress = ComponenteFactory.novoJProgressBar("Imprimindo : ");
	/**
	 * Passed to the thread as its automatic flag; when no saved value exists it is restored as
	 * checked.
	 */
	private JCheckBox checkAutomatico = new JCheckBox("Automático", true);
	/**
	 * When checked, getSelect keeps only exams with a triage label date, and ImprimirMapa receives
	 * true for its matching argument.
	 */
	private JCheckBox checkTriado = new JCheckBox("<html>Imprimir apenas exames<br>já triados</html>", false);
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null);
	private JButton buttonParar = ComponenteFactory.novoJButton("Parar", 'P', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonOpcoes = ComponenteFactory.novoJButton(this, null, null, false);
	/**
	 * Filter widgets created in iniciar; itemConvenio stays null when ocultarConvenio is true, so
	 * every use of it is guarded by that flag or a null test.
	 */
	private CheckItemFiltro itemFilial;
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemSetor;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemSituacao;
	private CheckItemFiltro itemPrioridade;
	private CheckItemFiltro itemMedico;
	private CheckItemFiltro itemMaterial;
	/**
	 * Seconds elapsed in the current run, counted up by cronometro.
	 */
	private int tempo;
	/**
	 * Current print thread; set on Imprimir and nulled on Parar, so callbacks test it before use.
	 */
	private ThreadImpressaoAutomatica thread;
	/**
	 * brDate parses the typed dd/MM/yyyy text and also formats the record date on screen; usDate
	 * rewrites parsed dates in the month-first form embedded in the SQL.
	 */
	private SimpleDateFormat brDate = new SimpleDateFormat("dd/MM/yyyy");
	private SimpleDateFormat usDate = new SimpleDateFormat("MM/dd/yyyy");
	private final long ACESSO_FILTRAR_FILIAL = 300100101;
	/**
	 * True when the integration type differs from "N" or the user holds access 300100101; it only
	 * decides whether the filial filter is placed on the screen, while getSelect still honours any
	 * filial selection loaded into it.
	 */
	private boolean filtrarFilial = !ParametrosGerais.getTipoIntegracao().equals( "N" ) || Acesso.getAcesso( ACESSO_FILTRAR_FILIAL );
	/**
	 * Ticks once per second; start is overridden to zero the counter first so each run counts from
	 * zero, and stop resets the label while the counter keeps its last value until the next start.
	 */
	private Timer cronometro = new Timer(1000, new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			// The pre-increment means the first tick already shows one second.
			labelTempo.setText(StringUtil.formataSegundos(++tempo));
		}
	}) {

		public void start() {
			MapaImpressaoAutomatica.this.tempo = 0;
			super.start();
		}

		public void stop() {
			labelTempo.setText(StringUtil.formataSegundos(0L));
			super.stop();
		}

	};
	/**
	 * Set in iniciar from access 0300100103; when true the convênio filter is not built, shown,
	 * saved or restored.
	 */
	private boolean ocultarConvenio;

	/**
	 * Returns the fixed access module number for this screen; the access codes checked in this
	 * class share its leading digits.
	 */
	public static long getModuloAcesso() {
		return 300100100;
	}

	/**
	 * Builds the whole screen and restores the last saved filters.
	 */
	public MapaImpressaoAutomatica() {
		iniciar();
	}

	/*
	 * Eventos
	 */

	public void actionPerformed(ActionEvent e) {
		// Any exception from a button, including a ParseException from an unparsable date in
		// getSelect, is handled by the catch below.
		try {
			Object o = e.getSource();
			if (o == buttonDataIni) {
				Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), false);
			} else if (o == buttonDataFin) {
				Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), false);
			} else if (o == buttonImprimir) {
				// Filters are saved before the query is built, so they persist even if building
				// the query or starting the thread fails.
				gravarParametros(true);
				// The SQL is fixed here for the whole run; the filter controls are disabled once
				// the thread reports that it started.
				thread = new ThreadImpressaoAutomatica(getSelect(), checkAutomatico.isSelected());
				thread.addThreadImpAutoListener(this);
				thread.iniciar();
			} else if (o == buttonParar) {
				// Nulling the reference makes a processouRegistro call still running skip its
				// wait.
				if (thread != null) {
					thread.parar();
					thread = null;
				}
			} else if (o == buttonFechar) {
				// The window is hidden first; saving still reads the filter values from the hidden
				// controls.
				setVisible(false);
				gravarParametros(true);
			}
		} catch (Exception ex) {
			// Conexao.anulaSQL runs before the report; a failure there is shown separately and the
			// original error is still shown after it.
			try {
				Conexao.anulaSQL();
			} catch (Exception e2) {
				ErrorLogger.mostraMensagem(this, e2.getMessage(), e2.getStackTrace(), "MapaImpressaoAutomatica: 119");
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "MapaImpressaoAutomatica: 121");
		}
	}

	/*
	 * ThreadImpAutoListener
	 */

	public void iniciouExecucao() {
		// The overridden start zeroes the counter; disabling the controls also enables Parar;
		// inactivity control is paused here and resumed in terminouExecucao.
		cronometro.start();
		habilitarDesabilitar(false);
		ControlaTempoInativo.parar();
	}

	public void executouConsulta(Registro[] registros) {
		// Sizes the bar to the number of returned requisitions; with zero records the bar stays at
		// 0 of 0.
		progress.setMaximum(registros.length);
		progress.setValue(0);
		labelData.setText("");
		labelRequisicao.setText("");
		labelPaciente.setText("");
	}

	/**
	 * Exceptions from reading fields or printing propagate to the thread.
	 */
	public void processouRegistro(Registro reg, int posicao) throws Exception {
		// The string parses to 300100102; the result both masks the patient name on screen and is
		// passed to ImprimirMapa.
		boolean naoPermiteVisualizar = Acesso.getAcesso(Long.parseLong("0300100102"));

		// posicao is treated as zero-based: with 10 records, posicao 4 shows 5 of 10 and the last
		// shows 10 of 10.
		progress.setValue(posicao + 1);

		labelData.setText(brDate.format(reg.getDate("req_data")));
		labelRequisicao.setText(reg.getString("req_codigo"));

		if ( Acesso.getAcesso(Long.valueOf("0300100102")) ){
			labelPaciente.setText("Visualização não permitida");
		}
		else{
			labelPaciente.setText(reg.getString("pac_nome"));
		}
		
		// Only sector and material selections are forwarded to the printer; the other filters act
		// only through the query.
		String[] setores = itemSetor.getSelecionados();
		String[] materiais = itemMaterial.getSelecionados();
		// The pause between maps happens only when printing reports success.
		if (ImprimirMapa.imprimir(reg.getString("fil_codigo"), reg.getString("req_codigo"), null, setores, false, checkTriado.isSelected(), true, materiais, naoPermiteVisualizar, ocultarConvenio, -1)) {
			// A parameter made only of digits is used as the wait value: "5" gives esperar(5),
			// while null, "" or "5s" give esperar(0).
			String tempo = ParametrosLocais.getParametro("tempoImpressaoMapa");
			if (thread != null) // Para esperar corretamente.
				thread.esperar(tempo != null && tempo.matches("\\d+") ? Integer.parseInt(tempo) : 0);
		}
	}

	/**
	 * Resets the bar once every record has been handled.
	 */
	public void processouTodos() {
		progress.setValue(0);
	}

	/**
	 * Reverses iniciouExecucao: controls re-enabled, Parar disabled, labels and bar cleared, timer
	 * stopped and its label reset, inactivity control resumed.
	 */
	public void terminouExecucao() {
		habilitarDesabilitar(true);
		labelData.setText("");
		labelRequisicao.setText("");
		labelPaciente.setText("");
		progress.setValue(0);
		progress.setString("");
		cronometro.stop();
		// In automatic mode no completion text is shown.
		if (!checkAutomatico.isSelected()) {
			labelMensagem.setText("Impressão concluída.");
		}
		ControlaTempoInativo.iniciar();
	}

	/*
	 * Metodos privados
	 */

	private int[] getInteiros(String[] valores) {
		// Returns null, not an empty array, for null or empty input; a non-numeric entry throws
		// NumberFormatException.
		if (valores != null && valores.length > 0) {
			int[] tmp = new int[valores.length];
			for (int i = 0; i < valores.length; i++) {
				tmp[i] = Integer.parseInt(valores[i]);
			}
			return tmp;
		}
		return null;
	}

	/**
	 * Builds one SQL string from the current filter state, each active filter adding one
	 * condition; rows repeated per exam are collapsed by distinct into one row per requisition,
	 * ordered by date and then by code.
	 */
	private String getSelect() throws ParseException {
		StringBuilder bui = new StringBuilder("select distinct req.fil_codigo, req.req_codigo, req.req_data, pac.pac_nome \n");
		bui.append("from requisicao req \n");
		bui.append("left join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo \n");
		bui.append("left join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo \n");
		// The examesetor join is added only when the sector filter is active, because only that
		// filter's condition refers to ese; the convenios join is tied to the prioridade filter in
		// the same way.
		if (itemSetor != null && !itemSetor.vazio()) {
			bui.append("left join examesetor ese on exr.fil_codigo = ese.fil_codigo and exr.exa_codigo = ese.exa_codigo \n");
		}
		if (itemPrioridade != null && !itemPrioridade.vazio()) {
			bui.append("left join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo \n");
		}
		bui.append("where ");
		// The first condition is present in both branches, either the selected filiais or the
		// default filial, so every later clause can start with and.
		if (itemFilial != null && !itemFilial.vazio()) {
			bui.append("req.fil_codigo in ").append(getExpressaoWhere(itemFilial)).append(" \n");
		} else {
			bui.append("req.fil_codigo = ").append(Variaveis.filialPadrao);
		}
		bui.append(" and req.req_excluida = false and exr.exr_excluido = false ");
		// Drops exams that already have a map date and those in situation T; the is null test
		// keeps exams with no situation, which the <> test alone would exclude.
		bui.append(" and exr.exr_datamapa is null and (exr.exr_situacao <> '").append("T").append("' or exr.exr_situacao is null)\n");
		if (checkTriado.isSelected()) {
			bui.append(" and exr.exr_dataetqtriagem is not null ");
		}
		// The date range applies to the material date, or to the requisition date when the default
		// filial is "A".
		String campo = "exr.exr_datamaterial";
		if (Variaveis.filialPadrao.equals("A")) {
			campo = "req.req_data";
		}
		// Each bound is added only when its field holds a valid date, so a blank field leaves that
		// side open; a typed 31/01 day-month becomes 01/31 month-day with the same year.
		if (Funcoes.verificaData(textDataIni.getText())) {
			bui.append("and cast(").append(campo).append(" as date) >= '").append(usDate.format(brDate.parse(textDataIni.getText()))).append("' \n");
		}
		if (Funcoes.verificaData(textDataFin.getText())) {
			bui.append("and cast(").append(campo).append(" as date) <= '").append(usDate.format(brDate.parse(textDataFin.getText()))).append("' \n");
		}
		if (itemColeta != null && !itemColeta.vazio()) {
			bui.append("and req.col_codigo in ").append(getExpressaoWhere(itemColeta)).append(" \n");
		}
		if (itemSetor != null && !itemSetor.vazio()) {
			bui.append("and ese.set_codigo in ").append(getExpressaoWhere(itemSetor)).append(" \n");
		}
		if (itemConvenio != null && !itemConvenio.vazio()) {
			bui.append("and req.con_codigo in ").append(getExpressaoWhere(itemConvenio)).append(" \n");
		}
		if (itemMaterial != null && !itemMaterial.vazio()) {
			bui.append("and exr.mco_codigo in ").append(getExpressaoWhere(itemMaterial)).append(" \n");
		}
		if (itemDestino != null && !itemDestino.vazio()) {
			bui.append("and req.des_codigo in ").append(getExpressaoWhere(itemDestino)).append(" \n");
		}
		if (itemSituacao != null && !itemSituacao.vazio()) {
			bui.append("and req.sit_codigo in ").append(getExpressaoWhere(itemSituacao)).append(" \n");
		}
		if (itemPrioridade != null && !itemPrioridade.vazio()) {
			bui.append("and con.pri_codigo in ").append(getExpressaoWhere(itemPrioridade)).append(" \n");
		}
		// The médico filter is tested with isSelected rather than vazio, and its expression
		// already starts with its own and, so nothing is prefixed here.
		if (itemMedico != null && itemMedico.isSelected()) {
			bui.append(getExpressaoWhere(itemMedico)).append(" \n");
		}
		bui.append("order by req.req_data, req.req_codigo");
		return bui.toString();
	}

	/**
	 * Returns a parenthesised IN list for ordinary filters, or, for the médico filter, a whole
	 * and-clause of conselho, CRM and UF triples; an empty selection yields an empty string.
	 */
	private String getExpressaoWhere(CheckItemFiltro item) {
		StringBuilder bui = new StringBuilder();
		if (item == itemMedico) { // Médico
			String[] conselho = item.getSelecionadosAvancado(0);
			String[] crm = item.getSelecionadosAvancado(1);
			String[] uf = item.getSelecionadosAvancado(2);
			// Requires at least one CRM and as many UFs as CRMs, otherwise nothing is added;
			// conselho is read at the same indices as crm.
			if (crm != null && uf != null && crm.length > 0 && crm.length == uf.length) {
				bui.append(" and ");
				// Two selections give and ((a) or (b)); the outer parentheses keep the or inside
				// the surrounding chain of and clauses. A single selection is written as and (a).
				if (crm.length > 1) {
					bui.append('(');
				}
				bui.append("(req.med_conselho = '").append(escapaTexto(conselho[0])).append("' and req.med_crm = '").append(escapaTexto(crm[0])).append("' and req.med_uf = '").append(escapaTexto(uf[0])).append("')");
				for (int i = 1; i < crm.length; i++) {
					bui.append(" or (req.med_conselho = '").append(escapaTexto(conselho[i])).append("' and req.med_crm = '").append(escapaTexto(crm[i])).append("' and req.med_uf = '").append(escapaTexto(uf[i])).append("')");
				}
				if (crm.length > 1) {
					bui.append(')');
				}
				bui.append(" \n");
			}
		} else {
			// Coleta and destino codes are quoted text and all other filters are numeric: coleta
			// {A'B} gives ('A''B'), setor {3, " 7"} gives (3, 7).
			String asps = item == itemColeta || item == itemDestino ? "'" : "";
			String[] sel = item.getSelecionados(0);
			if (sel != null && sel.length > 0) {
				bui.append('(').append(valorFiltro(sel[0], asps));
				for (int i = 1; i < sel.length; i++) {
					bui.append(", ").append(valorFiltro(sel[i], asps));
				}
				bui.append(')');
			}
		}
		return bui.toString();
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; null passes through
	 * unchanged.
	 */
	private String escapaTexto(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Maps null to the SQL word null; quoted values are escaped, unquoted ones are trimmed and
	 * must parse as a long or NumberFormatException is thrown, which also turns 007 into 7.
	 */
	private String valorFiltro(String valor, String asps) {
		if (valor == null) {
			return "null";
		}
		if (asps.length() > 0) {
			return asps + escapaTexto(valor) + asps;
		}
		return String.valueOf(Long.parseLong(valor.trim()));
	}

	/**
	 * Imprimir and Fechar follow valor and Parar takes the opposite state, so exactly one of
	 * Imprimir and Parar is enabled at any time.
	 */
	private void habilitarDesabilitar(boolean valor) {
		buttonImprimir.setEnabled(valor);
		buttonFechar.setEnabled(valor);
		buttonParar.setEnabled(!valor);
		buttonDataIni.setEnabled(valor);
		buttonDataFin.setEnabled(valor);
		labelDataIni.setEnabled(valor);
		labelDataFin.setEnabled(valor);
		textDataIni.setEnabled(valor);
		textDataFin.setEnabled(valor);
		itemColeta.setEnabled(valor);
		itemFilial.setEnabled(valor);
		itemSetor.setEnabled(valor);
		if (!ocultarConvenio) {
			itemConvenio.setEnabled(valor);
		}
		itemMaterial.setEnabled(valor);
		itemDestino.setEnabled(valor);
		itemSituacao.setEnabled(valor);
		itemPrioridade.setEnabled(valor);
		itemMedico.setEnabled(valor);
		checkAutomatico.setEnabled(valor);
		checkTriado.setEnabled(valor);
	}

	/**
	 * Stores the tagged filter string under ULTIMO_FILTRO and then persists the user parameters,
	 * passing the flag on to salvarParametros.
	 */
	private void gravarParametros(boolean executarCommitParametros) {
		ParametrosUsuarios.setValor(ULTIMO_FILTRO, getAtributos());
		ParametrosUsuarios.salvarParametros(executarCommitParametros);
	}

	private void carregarParametros() {
		setAtributos(ParametrosUsuarios.getValor(ULTIMO_FILTRO));
	}

	/**
	 * Serialises the two check boxes, each filter and both date texts as nested tags wrapped in
	 * one filtro tag; setAtributos reads the same tag names, so the two must change together.
	 */
	private String getAtributos() {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("automatico", String.valueOf(checkAutomatico.isSelected())));
		bui.append(StringUtil.getTag("triados", String.valueOf(checkTriado.isSelected())));
		bui.append(getAtributosFiltro(itemFilial, "filial"));
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemSetor, "setor"));
		if (!ocultarConvenio) {
			bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		}
		bui.append(getAtributosFiltro(itemMaterial, "material"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(getAtributosFiltro(itemSituacao, "situacao"));
		bui.append(getAtributosFiltro(itemPrioridade, "prioridade"));
		bui.append(getAtributosFiltro(itemMedico, "medico"));
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
		return StringUtil.getTag("filtro", bui.toString());
	}

	/**
	 * A missing automatico or triados tag selects the box, so the first run starts with both
	 * checked even though the triage box is built unchecked.
	 */
	private void setAtributos(String atr) {
		String str = StringUtil.getValor(atr, "filtro");
		if (StringUtil.getValor(str, "automatico").length() == 0) {
			checkAutomatico.setSelected(true);
		} else {
			checkAutomatico.setSelected(StringUtil.getBoolean(str, "automatico"));
		}
		if (StringUtil.getValor(str, "triados").length() == 0) {
			checkTriado.setSelected(true);
		} else {
			checkTriado.setSelected(StringUtil.getBoolean(str, "triados"));
		}
		setAtributosFiltro(itemFilial, StringUtil.getValor(str, "filial"));
		setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
		setAtributosFiltro(itemSetor, StringUtil.getValor(str, "setor"));
		if (!ocultarConvenio) {
			setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
		}
		setAtributosFiltro(itemMaterial, StringUtil.getValor(str, "material"));
		setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
		setAtributosFiltro(itemSituacao, StringUtil.getValor(str, "situacao"));
		setAtributosFiltro(itemPrioridade, StringUtil.getValor(str, "prioridade"));
		setAtributosFiltro(itemMedico, StringUtil.getValor(str, "medico"));
		textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
		textDataFin.setText(StringUtil.getValor(str, "dataFinal"));
	}

	/**
	 * Saves whether the filter is on and its first-column selections; for the médico filter it
	 * also saves columns 1 and 2, the same indices getExpressaoWhere reads.
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		if (item == itemMedico) { // Médico
			bui.append(StringUtil.getTag("crm", item.getSelecionadosAvancado(1)));
			bui.append(StringUtil.getTag("uf", item.getSelecionadosAvancado(2)));
		}
		return StringUtil.getTag(nome, bui.toString());
	}

	/**
	 * A filter is changed only when its saved sel tag is true; otherwise it keeps its state from
	 * construction.
	 */
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
			if (item == itemMedico) { // Médico
				item.setSelecionados(StringUtil.getValores(atributos, "crm"), 1);
				item.setSelecionados(StringUtil.getValores(atributos, "uf"), 2);
			}
		}
	}

	/**
	 * Builds the filters first, then the three panels, and restores the saved parameters last,
	 * because setAtributos needs every filter to exist.
	 */
	private void iniciar() {
		setLayout(new BorderLayout());

		Funcoes.criaBarraDescricao(this, "Impressão automática", "Impressão automática de mapas", "triagem/mapa_automatica.jpg");
		// Read before the convênio block below, so that filter is skipped entirely when hidden.
		ocultarConvenio = Acesso.getAcesso(Long.valueOf("0300100103"));

		checkAutomatico.setMargin(new Insets(0, 0, 0, 0));

		textDataIni.setPreferredSize(new Dimension(10, 20));
		textDataFin.setPreferredSize(new Dimension(10, 20));
		
		// Every filter widget gets the same 186x20 size so the filter column lines up.
		Dimension dimensionItem = new Dimension(186, 20);

		// Filial
		itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", "");
		// The filial filter lists every filial, while each of the other filters is given a where
		// text limiting its list to the default filial.
		itemFilial.setDados("filiais_postocoleta", new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemFilial.setColunaHint(1);
		itemFilial.setMinimumSize(dimensionItem);
		itemFilial.setPreferredSize(dimensionItem);
		
		// Coleta
		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemColeta.setColunaHint(1);
		itemColeta.setMinimumSize(dimensionItem);
		itemColeta.setPreferredSize(dimensionItem);

		// Destino
		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemDestino.setColunaHint(1);
		itemDestino.setMinimumSize(dimensionItem);
		itemDestino.setPreferredSize(dimensionItem);

		// Convenio
		if (!ocultarConvenio) {
			itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
			itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
			itemConvenio.setColunaHint(1);
			itemConvenio.setMinimumSize(dimensionItem);
			itemConvenio.setPreferredSize(dimensionItem);
		}

		// Material
		itemMaterial = new CheckItemFiltro("Material", "Filtrar", "Filtrando materiais", "fil_codigo = " + Variaveis.filialPadrao);
		itemMaterial.setDados("materialcoleta", new String[] { "mco_codigo", "mco_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemMaterial.setColunaHint(1);
		itemMaterial.setMinimumSize(dimensionItem);
		itemMaterial.setPreferredSize(dimensionItem);

		// Setor
		itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
		itemSetor.setDados("setores", new String[] { "set_codigo", "set_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemSetor.setColunaHint(1);
		itemSetor.setMinimumSize(dimensionItem);
		itemSetor.setPreferredSize(dimensionItem);

		// Médico
		itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, new int[] { 0, 1, 2 }, false);
		// Columns 0, 1 and 2 are conselho, CRM and UF, which getExpressaoWhere and
		// getAtributosFiltro read back by index; column 3, the name, is set as the hint.
		itemMedico.setDados("medico", new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" }, new String[] { "Conselho", "Código", "UF", "Nome" }, new int[] { 30, 70, 30, 0 }, 4, false, true, false);
		itemMedico.setColunaHint(3);
		itemMedico.setMinimumSize(dimensionItem);
		itemMedico.setPreferredSize(dimensionItem);

		// Situação
		itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
		itemSituacao.setDados("situacao", new String[] { "sit_codigo", "sit_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemSituacao.setColunaHint(1);
		itemSituacao.setMinimumSize(dimensionItem);
		itemSituacao.setPreferredSize(dimensionItem);

		// Prioridade
		itemPrioridade = new CheckItemFiltro("Prioridade", "Filtrar", "Filtrando prioridades", "fil_codigo = " + Variaveis.filialPadrao);
		itemPrioridade.setDados("prioridade", new String[] { "pri_codigo", "pri_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemPrioridade.setColunaHint(1);
		itemPrioridade.setMinimumSize(dimensionItem);
		itemPrioridade.setPreferredSize(dimensionItem);

		// Imprimindo
		JPanel panelTemp = new JPanel(new GridBagLayout());
		// The centre panel shows the requisition being printed, a message line, the timer and the
		// progress bar.
		panelTemp.setBorder(BorderFactory.createTitledBorder("Impressão"));
		add(panelTemp, BorderLayout.CENTER);
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(0, 5, 5, 5);

		cons.gridx = 0;
		cons.gridy = 0;
		panelTemp.add(new JLabel("Data:"), cons);
		cons.gridy = 1;
		panelTemp.add(new JLabel("Requisição:"), cons);
		cons.gridy = 2;
		panelTemp.add(new JLabel("Paciente:"), cons);
		cons.gridx = 1;
		cons.gridy = 0;
		cons.weightx = 0.5;
		panelTemp.add(labelData, cons);
		cons.gridy = 1;
		panelTemp.add(labelRequisicao, cons);
		cons.gridy = 2;
		panelTemp.add(labelPaciente, cons);
		// The message row takes the spare vertical space, pushing the timer and the progress bar
		// to the bottom.
		cons.weighty = 0.5;
		cons.gridwidth = 2;
		cons.gridx = 0;
		cons.gridy = 3;
		panelTemp.add(labelMensagem, cons);
		cons.insets = new Insets(0, 0, 5, 5);
		cons.gridx = 1;
		cons.gridy = 4;
		cons.weighty = 0;
		panelTemp.add(labelTempo, cons);
		cons.insets = new Insets(0, 0, 0, 0);
		cons.gridx = 0;
		cons.gridy = 5;
		panelTemp.add(progress, cons);

		// Filtro
		Dimension dimensaoData = new Dimension(90, 20);
		Dimension dimensaoBotaoData = new Dimension(20, 20);

		panelTemp = new JPanel(new GridBagLayout());
		panelTemp.setBorder(BorderFactory.createTitledBorder("Filtro"));
		// The west panel stacks the filters one per row; gridy advances only for filters actually
		// added, so a hidden filial or convênio filter leaves no gap.
		add(panelTemp, BorderLayout.WEST);
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.NONE;
		cons.gridheight = 1;
		cons.gridwidth = 3;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(1, 0, 0, 0);
		cons.weightx = 0;
		cons.weighty = 0;
		if ( filtrarFilial ){
			panelTemp.add(itemFilial, cons);
			cons.gridy++;
		}
		panelTemp.add(itemColeta, cons);
		cons.gridy++;
		panelTemp.add(itemSetor, cons);
		if (!ocultarConvenio) {
			cons.gridy++;
			panelTemp.add(itemConvenio, cons);
		}
		cons.gridy++;
		panelTemp.add(itemDestino, cons);
		cons.gridy++;
		panelTemp.add(itemSituacao, cons);
		cons.gridy++;
		panelTemp.add(itemPrioridade, cons);
		cons.gridy++;
		panelTemp.add(itemMedico, cons);
		cons.gridy++;
		panelTemp.add(itemMaterial, cons);
		cons.gridy++;
		cons.insets = new Insets(1, 1, 0, 0);
		cons.gridwidth = 1;
		panelTemp.add(labelDataIni, cons);
		cons.gridx++;
		textDataIni.setPreferredSize(dimensaoData);
		textDataIni.setMinimumSize(dimensaoData);
		panelTemp.add(textDataIni, cons);
		cons.gridx++;
		buttonDataIni.setFocusable(false);
		buttonDataIni.setPreferredSize(dimensaoBotaoData);
		buttonDataIni.setMinimumSize(dimensaoBotaoData);
		panelTemp.add(buttonDataIni, cons);
		cons.gridy++;
		cons.gridx = 0;
		panelTemp.add(labelDataFin, cons);
		cons.gridx++;
		textDataFin.setPreferredSize(dimensaoData);
		textDataFin.setMinimumSize(dimensaoData);
		panelTemp.add(textDataFin, cons);
		cons.gridx++;
		buttonDataFin.setFocusable(false);
		buttonDataFin.setPreferredSize(dimensaoBotaoData);
		buttonDataFin.setMinimumSize(dimensaoBotaoData);
		panelTemp.add(buttonDataFin, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 3;
		panelTemp.add(checkAutomatico, cons);
		cons.gridy++;
		panelTemp.add(checkTriado, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.weightx = 1;
		cons.weighty = 1;
		// An empty label with full weight absorbs the extra space, keeping Imprimir at the bottom
		// right.
		panelTemp.add(new JLabel(), cons);
		cons.gridy++;
		cons.weightx = 0;
		cons.weighty = 0;
		cons.anchor = GridBagConstraints.EAST;
		panelTemp.add(buttonImprimir, cons);

		// Botões
		panelTemp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		panelTemp.add(buttonParar);
		panelTemp.add(buttonFechar);
		add(panelTemp, BorderLayout.SOUTH);

		// Restoring fills filters and date fields that exist only from this point on.
		carregarParametros();

	}

}
