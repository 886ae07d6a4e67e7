/*
 * Builds a Swing screen that searches requisições with pending lab results and hands them, one at
 * a time, to a digitação (tipoTela 0) or conferência (tipoTela 1) dialog. getSqlBusca turns the
 * filter panel on the left into a parameterised query and leaves the placeholder values in
 * parametrosBusca for preparaBusca to bind. preencheValores then adds one table row per
 * requisição, with its exams wrapped in ListaObjetoExame and drawn in colour by
 * ArrayExamesRenderer. After a successful search the filter is saved as a tagged string per mode,
 * and carregaParametrosUsuario reloads it when the screen is built. The row cursor is shared by
 * the table handlers, getDadosProximaRequisicao and invocaDigitacaoConferencia, which re-queries
 * every requisição the dialog went through and drops those that no longer match.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * classe responsável pela tela de busca de requisições para o recurso
 * digitação/conferência em lote
 * 
 */
public class DigitacaoConferenciaLote extends FrmCadPadrao implements ActionListener, KeyListener, ThreadFinalizadaListener {

	/**
	 * 0 para digitação, 1 para conferência
	 */
	private int tipoTela = 0;
	/**
	 * Set by threadIniciada and cleared by threadFinalizada. While it is true, controlaCampos
	 * disables every filter control and the close button, whatever the form status.
	 */
	private boolean isBuscando = false;
	/**
	 * HTML line telling the user which key opens the dialog. montaTela fills it per mode, and the
	 * renderer places it after MENSAGEM_LOCALIZAR in every cell tooltip.
	 */
	private String MENSAGEM_DIGITACAO_CONFERENCIA = "";
	/**
	 * Width in pixels of the filter panel. The constructor places the divider there, and the split
	 * pane's getDividerLocation override compares against it.
	 */
	private final int POSICAO_SPLIT = 195;
	private final String MENSAGEM_LOCALIZAR = "<b>Pressione F2 para localizar</b><br>";
	
	// index das colunas da tabela
	private final int COLUNA_CODIGO_COMPOSTO = 0;
	private final int COLUNA_PACIENTE = 1;
	private final int COLUNA_COLETA = 2;
	private final int COLUNA_CONVENIO = 3;
	private final int COLUNA_EXAMES = 4;
	/**
	 * Indexes 5 and 6 lie past the five header names of modeloExame. addLine stores the raw filial
	 * and requisição code there, plus an urgency flag at index 7 that only the renderer reads.
	 * Ctrl+I, the dialog and getDadosProximaRequisicao read 5 and 6 instead of splitting the
	 * composed code shown in column 0.
	 */
	private final int COLUNA_FILIAL = 5;
	private final int COLUNA_CODIGO = 6;
	
	/**
	 * These positions match the order of CAMPOS_CONFERENCIA. The digitação list has no Digitação
	 * entry, so there its fourth item is Entrega. Only CAMPO_DATA_REQUISICAO is compared in
	 * getSqlBusca, where it selects a separate test on req_hora.
	 */
	private final int CAMPO_DATA_REQUISICAO = 0;
	private final int CAMPO_DATA_COLETA = 1;
	private final int CAMPO_DATA_MAPA = 2;
	private final int CAMPO_DATA_CONFERENCIA = 3;
	private final int CAMPO_DATA_ENTREGA = 4;
	
	/**
	 * ParametrosUsuarios key for the saved filter. The constructor sets it per mode, so digitação
	 * and conferência remember their filters separately.
	 */
	private String PARAMETROS_DIGITACAO_CONFERENCIA_LOTE = null;
	/**
	 * Tag names of the saved filter string. getTagPreenchida writes each one as <tag>value</tag>,
	 * and carregaParametrosUsuario reads it back with StringUtil.getValor. Renaming one makes
	 * filters saved earlier under the old name unreadable to this screen.
	 */
	private final String PARAMETRO_FILIAL = "filial";
	private final String PARAMETRO_EXAME = "exame";
	private final String PARAMETRO_PACIENTE = "paciente";
	private final String PARAMETRO_CONVENIO = "convenio";
	private final String PARAMETRO_MEDICO = "medico";
	private final String PARAMETRO_MATERIAL = "material";
	private final String PARAMETRO_SITUACAO = "situacao";
	private final String PARAMETRO_SETOR = "setor";
	private final String PARAMETRO_COLETA = "coleta";
	private final String PARAMETRO_DESTINO = "destino";
	private final String PARAMETRO_LAB_EXTERNO = "labexterno";
	private final String PARAMETRO_INTERFACE = "interface";
	private final String PARAMETRO_SOMENTE_ATRASADOS = "somenteatrasados";
	private final String PARAMETRO_RESULTADOS_CRITICOS = "resultadocritico";
	private final String PARAMETRO_TRAZER_SEM_RESULTADO = "trazersemresultado";
	private final String PARAMETRO_CAMPO_DATA = "campodata";
	private final String PARAMETRO_DATA_INICIAL = "datainicial";
	private final String PARAMETRO_DATA_FINAL = "datafinal";
	private final String PARAMETRO_HORA_INICIAL = "horainicial";
	private final String PARAMETRO_HORA_FINAL = "horafinal";
	@SuppressWarnings("unused")
	private final String PARAMETRO_DIGITACAO_SEQUENCIAL = "digitacaosequencial";
	
	/**
	 * Snapshot of the filter selections, taken at the top of each getSqlBusca call.
	 * gravaParametrosUsuario, getDadosProximaRequisicao and invocaDigitacaoConferencia read these
	 * instead of the widgets, so they reflect the query built last. The Object[] fields hold one
	 * Object[] per item with the code at index 0; the String[] fields hold codes only.
	 */
	String[] filiais = null;
	Object[] pacientes = null;
	Object[] convenios = null;
	Object[] medicos = null;
	String[] situacoes = null;
	Object[] exames = null;
	String[] materiais = null;
	String[] coletas = null;
	String[] destinos = null;
	String[] setores = null;
	String[] labExternos = null;
	String[] interfaces = null; 
	
	/**
	 * Database expressions picked by comboCampoData's selected index, so each array must keep the
	 * length and order of the label list for the same mode: four for digitação, five for
	 * conferência. The SEM_HORARIO versions cast timestamps to date, so with no hour typed, an
	 * exam collected at 15:30 on the final day still passes "<= final day". The COM_HORARIO
	 * versions compare the full timestamp.
	 */
	private final String[] CAMPOS_BANCO_SEM_HORARIO_DIGITACAO = {"req.req_data", "cast(exr.exr_datamaterial as date)", "cast(exr.exr_datamapa as date)", "cast(exr.exr_dataentregaprev as date)"};
	private final String[] CAMPOS_BANCO_COM_HORARIO_DIGITACAO = {"req.req_data", "exr.exr_datamaterial", "exr.exr_datamapa", "exr.exr_dataentregaprev"};
	
	private final String[] CAMPOS_BANCO_SEM_HORARIO_CONFERENCIA = {"req.req_data", "cast(exr.exr_datamaterial as date)", "cast(exr.exr_datamapa as date)", "cast(exr.exr_datadigita as date)", "cast(exr.exr_dataentregaprev as date)"};
	private final String[] CAMPOS_BANCO_COM_HORARIO_CONFERENCIA = {"req.req_data", "exr.exr_datamaterial", "exr.exr_datamapa", "exr.exr_datadigita", "exr.exr_dataentregaprev"};
	/**
	 * Labels shown in comboCampoData, one per CAMPOS_BANCO entry of the same mode. The saved
	 * filter stores the chosen label text, not its index, so relabelling an entry makes an earlier
	 * saved choice match no item.
	 */
	private final String[] CAMPOS_DIGITACAO = {"Requisição", "Coleta", "Mapa", "Entrega"};
	private final String[] CAMPOS_CONFERENCIA = {"Requisição", "Coleta", "Mapa", "Digitação", "Entrega"};
	
	/**
	 * Built when the screen object is created, so the expression given to each item embeds
	 * Variaveis.filialPadrao as it stands at that moment. The filial item gets none.
	 */
	private CheckItemFiltro itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", null);
	private CheckItemFiltro itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes", "fil_codigo = " + Variaveis.filialPadrao, true);
	private CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao, true);
	private CheckItemFiltro itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, true);
	private CheckItemFiltro itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao, true);
	private CheckItemFiltro itemMaterial = new CheckItemFiltro("Material Coleta", "Filtrar", "Filtrando materiais de coleta", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemLabExterno = new CheckItemFiltro("Lab. Externo", "Filtrar", "Filtrando laboratórios externos", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemInterface = new CheckItemFiltro("Interface", "Filtrar", "Filtrando Interfaces", "fil_codigo = " + Variaveis.filialPadrao);
	private JLabel labelCampoData = new JLabel("Campo Data:");
	private JLabel labelDataInicial = new JLabel("Data Inicial:");
	private JLabel labelDataFinal = new JLabel("Data Final:");
	private JLabel labelHoraInicial = new JLabel("Hora Inicial:");
	private JLabel labelHoraFinal = new JLabel("Hora Final:");
	private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
	private TTextField textLocalizar = new TTextField(100, TTextField.TEXTO);
	private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
	private TTextField textHoraFinal = new TTextField(5, TTextField.HORA);
	private JButton buttonDataInicial = new JButton();
	private JButton buttonDataFinal = new JButton();
	private JButton buttonFiltrar = new JButton("Filtrar");
	private JButton buttonFecharLocalizar = new JButton();
	private JCheckBox checkSomenteAtrasados = new JCheckBox("Somente atrasados");
	private JCheckBox checkResultadosCriticos = new JCheckBox("Resultados críticos");
	private JCheckBox checkTrazerSemResultado = new JCheckBox("Trazer sem resultado");
	/**
	 * Created in montaTela from CAMPOS_DIGITACAO or CAMPOS_CONFERENCIA and null until then.
	 * limpaCampos and carregaParametrosUsuario both use it, which fixes the order of the
	 * constructor's calls.
	 */
	private JComboBox comboCampoData = null;
	private JPanel panelFiltros = new JPanel(new GridBagLayout());
	private JPanel panelLocalizar = new JPanel(new GridBagLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	private JPanel panelLegenda = new JPanel(new GridBagLayout());
	private JPanel panelInferior = new JPanel(new BorderLayout());
	private JPanel panelDigitacaoSequencial = new JPanel(new GridBagLayout());
	/**
	 * The header has five names, but each row given to addLine carries eight values. The extra
	 * ones are read by index through COLUNA_FILIAL, COLUNA_CODIGO and linha[7] in the renderer.
	 */
	private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Paciente", "Coleta", "Convênio", "Exames"});
	private JTable tableExames = new JTable(modeloExame);
	private JScrollPane scrollExames = new JScrollPane(tableExames);
	/**
	 * The reported divider location depends only on the previous one. A last location of 195 or
	 * more reports 0, with the filter panel collapsed, and anything smaller reports 195, so the
	 * divider toggles between those two positions.
	 */
	private JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelFiltros, panelExames){
		@Override
		public int getDividerLocation() {
			return (super.getLastDividerLocation() >= POSICAO_SPLIT) ? 0: POSICAO_SPLIT;
		}
	};
	/**
	 * Cursor into modeloExame; -1 means no current row. Clicks and the space key set it,
	 * getDadosProximaRequisicao advances it, and invocaDigitacaoConferencia moves it back when it
	 * removes rows. limpaCampos and executaBusca reset it.
	 */
	private int row = -1;
	/**
	 * When true, the convênio filter is left off the panel and the query returns fixed text in
	 * place of the convênio name.
	 */
	private boolean ocultarConvenio;
	/**
	 * Values for the ? placeholders of the last query built by getSqlBusca, in placeholder order.
	 * preparaBusca binds them, so it must run after getSqlBusca for the same statement.
	 */
	private ArrayList<Object> parametrosBusca = new ArrayList<Object>();
	
	/**
	 * Cria a tela de digitação (0) ou conferência (1) em lote
	 */
	public DigitacaoConferenciaLote(int tipoTela) {
		// tipoTela is stored first because every later step branches on it.
		this.tipoTela = tipoTela;
		
		PARAMETROS_DIGITACAO_CONFERENCIA_LOTE = (tipoTela == 0) ?
				"DigitacaoLote.ultimoFiltro" : "ConferenciaLote.ultimoFiltro" ;
		
		// inicializaAcessos runs before montaTela, which reads ocultarConvenio to decide whether
		// to add the convênio filter. montaTela then creates comboCampoData, which novo and
		// carregaParametrosUsuario need.
		inicializaAcessos();
		montaTela();
		split.setDividerLocation(POSICAO_SPLIT);
		definirTeclaAtalho();
		// novo clears every filter before the saved one is applied. With the two calls swapped,
		// limpaCampos would wipe the restored values.
		novo();
		carregaParametrosUsuario();
	}

	private void definirTeclaAtalho() {
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The frame's glass pane is cast to GlassPaneMensagem, handed to the info dialog,
				// and set back on the frame after setVisible returns.
				GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) Laboratorio.getInstancia().getRootPane().getGlassPane();
				InfoRequisicao infReq = new InfoRequisicao(Laboratorio.getInstancia(), glassPaneMensagem);
				// Uses the row currently selected in the table. With no rows or no
				// selection, the dialog opens without a requisição.
				if (modeloExame.getRowCount() > 0 && tableExames.getSelectedRow() > -1) {
					String filial = (String) modeloExame.getValueAt(tableExames.getSelectedRow(), COLUNA_FILIAL);
					String codigo = (String) modeloExame.getValueAt(tableExames.getSelectedRow(), COLUNA_CODIGO);
					// COLUNA_CODIGO holds the requisição code as text read with getString, so
					// parseInt turns it back into the number setRequisicao takes.
					infReq.setRequisicao(filial , Integer.parseInt(codigo));
				}
				infReq.setVisible(true);
				Laboratorio.getInstancia().getRootPane().setGlassPane(glassPaneMensagem);
			}
		});
	}
	
	/**
	 * Busca nos acessos a existencia de acesso para cada recurso
	 */
	private void inicializaAcessos() {
		// Starts false, so a tipoTela other than 0 or 1 leaves the convênio visible. Each mode
		// checks its own access code through Acesso.getAcesso, and a true result hides the
		// convênio.
		ocultarConvenio = false;
		if (tipoTela == 0) {
			ocultarConvenio = Acesso.getAcesso(Long.valueOf("0400100202"));
		} else if (tipoTela == 1) {
			ocultarConvenio = Acesso.getAcesso(Long.valueOf("0400300202"));
		}
	}
	
	/**
	 * Carrega os parâmetros do usuário para o lote de digitação/conferência
	 */
	private void carregaParametrosUsuario() {
		// Restores the filter saved by gravaParametrosUsuario under this mode's key; with nothing
		// saved, the fields keep the values set by novo. Each tag holds ';'-separated values. The
		// exame, paciente, convênio and médico tags hold sub-tags whose lists are zipped by
		// position: <codigo>A;B</codigo><descricao>X;Y</descricao> becomes rows {A,X} and {B,Y}.
		// The row count comes from the first sub-tag, so the others need at least as many entries.
		// Each restored item is also checked.
		String parametros = ParametrosUsuarios.getValor(PARAMETROS_DIGITACAO_CONFERENCIA_LOTE);
		if (! Funcoes.textoVazio(parametros)) {
			String tmp = null;
			
			// filial
			tmp = StringUtil.getValor(parametros, PARAMETRO_FILIAL);
			if (! Funcoes.textoVazio(tmp)) {
				itemFilial.setSelecionados(tmp.split(";"));
				itemFilial.setSelected(true);
			}
			
			// exame
			tmp = StringUtil.getValor(parametros, PARAMETRO_EXAME);
			if (!Funcoes.textoVazio(tmp)) {
				String[] codigos = StringUtil.getValor(tmp, "codigo").split(";");
				String[] descricoes = StringUtil.getValor(tmp, "descricao").split(";");
				Object[] filtro = new Object[codigos.length];
				Object[] aux = null;
				
				for (int i = 0; i < filtro.length; i++) {
					aux = new Object[]{codigos[i], descricoes[i]};
					filtro[i] = aux;
				}
				
				itemExame.setSelecionadosAvancado(filtro);
				itemExame.setSelected(true);
			}
			
			// paciente
			tmp = StringUtil.getValor(parametros, PARAMETRO_PACIENTE);
			if (! Funcoes.textoVazio(tmp)) {
				String[] codigos = StringUtil.getValor(tmp, "codigo").split(";");
				String[] nomes = StringUtil.getValor(tmp, "nome").split(";");
				Object[] filtro = new Object[codigos.length];
				Object[] aux = null;
				
				for (int i = 0; i < filtro.length; i++) {
					aux = new Object[]{codigos[i], nomes[i]};
					filtro[i] = aux;
				}
				itemPaciente.setSelecionadosAvancado(filtro);
				itemPaciente.setSelected(true);
			}
			
			// convenio
			tmp = StringUtil.getValor(parametros, PARAMETRO_CONVENIO);
			if (! Funcoes.textoVazio(tmp)) {
				String[] codigos = StringUtil.getValor(tmp, "codigo").split(";");
				String[] fantasia = StringUtil.getValor(tmp, "fantasia").split(";");
				Object[] filtro = new Object[codigos.length];
				Object[] aux = null;
				
				for (int i = 0; i < filtro.length; i++) {
					aux = new Object[]{codigos[i], fantasia[i]};
					filtro[i] = aux;
				}
				itemConvenio.setSelecionadosAvancado(filtro);
				itemConvenio.setSelected(true);
			}
			
			// medico
			tmp = StringUtil.getValor(parametros, PARAMETRO_MEDICO);
			if (! Funcoes.textoVazio(tmp)) {
				// Médico rows have four parts, matching the four columns given to itemMedico in
				// montaTela and the three-part key plus name that getTagPreenchida writes.
				String[] conselhos = StringUtil.getValor(tmp, "conselho").split(";");
				String[] numeros = StringUtil.getValor(tmp, "numero").split(";");
				String[] ufs = StringUtil.getValor(tmp, "uf").split(";");
				String[] nomes = StringUtil.getValor(tmp, "nome").split(";");
				Object[] filtro = new Object[conselhos.length];
				Object[] aux = null;
				
				for (int i = 0; i < filtro.length; i++) {
					aux = new Object[]{conselhos[i], numeros[i], ufs[i], nomes[i]};
					filtro[i] = aux;
				}
				itemMedico.setSelecionadosAvancado(filtro);
				itemMedico.setSelected(true);
			}
			
			// material de coleta
			tmp = StringUtil.getValor(parametros, PARAMETRO_MATERIAL);
			if (! Funcoes.textoVazio(tmp)) {
				itemMaterial.setSelecionados(tmp.split(";"));
				itemMaterial.setSelected(true);
			}

			// situação
			tmp = StringUtil.getValor(parametros, PARAMETRO_SITUACAO);
			if (! Funcoes.textoVazio(tmp)) {
				itemSituacao.setSelecionados(tmp.split(";"));
				itemSituacao.setSelected(true);
			}
			
			// setor
			tmp = StringUtil.getValor(parametros, PARAMETRO_SETOR);
			if (! Funcoes.textoVazio(tmp)) {
				itemSetor.setSelecionados(tmp.split(";"));
				itemSetor.setSelected(true);
			}

			// coleta
			tmp = StringUtil.getValor(parametros, PARAMETRO_COLETA);
			if (! Funcoes.textoVazio(tmp)) {
				itemColeta.setSelecionados(tmp.split(";"));
				itemColeta.setSelected(true);
			}
			
			// destino
			tmp = StringUtil.getValor(parametros, PARAMETRO_DESTINO);
			if (! Funcoes.textoVazio(tmp)) {
				itemDestino.setSelecionados(tmp.split(";"));
				itemDestino.setSelected(true);
			}
			
			// interface
			tmp = StringUtil.getValor(parametros, PARAMETRO_INTERFACE);
			if (! Funcoes.textoVazio(tmp)) {
				itemInterface.setSelecionados(tmp.split(";"));
				itemInterface.setSelected(true);
			}
			
			// Lab externo and trazer sem resultado are read only in conferência, matching
			// gravaParametrosUsuario, which writes them only for tipoTela 1.
			if (tipoTela == 1) {
				// laboratório externo
				tmp = StringUtil.getValor(parametros, PARAMETRO_LAB_EXTERNO);
				if (! Funcoes.textoVazio(tmp)) {
					itemLabExterno.setSelecionados(tmp.split(";"));
					itemLabExterno.setSelected(true);
				}
				
				// trazer sem resultado
				tmp = StringUtil.getValor(parametros, PARAMETRO_TRAZER_SEM_RESULTADO);
				if (! Funcoes.textoVazio(tmp)) {
					// new Boolean(String) yields true only for "true" in any letter case, so any
					// other stored text leaves the box unchecked.
					checkTrazerSemResultado.setSelected(new Boolean(tmp));
				}
			}
			
			// somente atrasados
			tmp = StringUtil.getValor(parametros, PARAMETRO_SOMENTE_ATRASADOS);
			if (!Funcoes.textoVazio(tmp)) {
				// Selecting somente atrasados fires its change listener, which also checks trazer
				// sem resultado. A saved true here therefore leaves both boxes checked, whatever
				// was read above.
				checkSomenteAtrasados.setSelected(new Boolean(tmp));
			}
			
			// resultados críticos
			tmp = StringUtil.getValor(parametros, PARAMETRO_RESULTADOS_CRITICOS);
			if (!Funcoes.textoVazio(tmp)) {
				checkResultadosCriticos.setSelected(new Boolean(tmp));
			}
			
			// campo data
			tmp = StringUtil.getValor(parametros, PARAMETRO_CAMPO_DATA);
			if (!Funcoes.textoVazio(tmp)) {
				// The combo is not editable, so a stored label that matches none of its items
				// leaves the selection at index 0, as set by limpaCampos.
				comboCampoData.setSelectedItem(tmp);
			}
			
			// data inicial
			tmp = StringUtil.getValor(parametros, PARAMETRO_DATA_INICIAL);
			if (!Funcoes.textoVazio(tmp)) {
				textDataInicial.setText(tmp);
			}
			
			// data final
			tmp = StringUtil.getValor(parametros, PARAMETRO_DATA_FINAL);
			if (! Funcoes.textoVazio(tmp)) {
				textDataFinal.setText(tmp);
			}
			
			// hora inicial
			tmp = StringUtil.getValor(parametros, PARAMETRO_HORA_INICIAL);
			if (! Funcoes.textoVazio(tmp)) {
				textHoraInicial.setText(tmp);
			}

			// hora final
			tmp = StringUtil.getValor(parametros, PARAMETRO_HORA_FINAL);
			if (! Funcoes.textoVazio(tmp)) {
				textHoraFinal.setText(tmp);
			}
		}
	}
	
	/**
	 * Responsavel pela montagem da tela de interface
	 */
	private void montaTela() {
		// Sets the mode-dependent pieces: title, icon, the combo's label list and the key hint.
		// Digitação hides trazer sem resultado and the lab externo filter, but both are still
		// built and cleared, and getSqlBusca still reads itemLabExterno.
		if (tipoTela == 0) {
			setLabelFormulario("Digitação em Lote");
			setLabelDescricao("Digitação de resultado em lote");
			setIcone(ImagemUtils.carregaImagemEvtevex("resultados/digitacao_lote.jpg"));
			checkTrazerSemResultado.setVisible(false);
			itemLabExterno.setVisible(false);
			comboCampoData = new JComboBox<String>(CAMPOS_DIGITACAO);
			MENSAGEM_DIGITACAO_CONFERENCIA = "<b>Pressione ESPAÇO para digitar o resultado</b><br>";
		} else {
			setLabelFormulario("Conferência em Lote");
			setLabelDescricao("Conferência de resultado em lote");
			setIcone(ImagemUtils.carregaImagemEvtevex("resultados/conferencia_lote.jpg"));
			comboCampoData = new JComboBox<String>(CAMPOS_CONFERENCIA);
			MENSAGEM_DIGITACAO_CONFERENCIA = "<b>Pressione ESPAÇO para conferir o resultado</b><br>";
		}
		
		// Hides the base form's edit, save, cancel and delete buttons, whose methods are empty on
		// this screen.
		botaoEditar.setVisible(false);
		botaoSalvar.setVisible(false);
		botaoCancelar.setVisible(false);
		botaoExcluir.setVisible(false);
		
		painelCentral.setLayout(new BorderLayout());
		painelCentral.add(split, BorderLayout.CENTER);
		
		panelExames.add(panelDigitacaoSequencial, BorderLayout.NORTH);
		panelExames.add(scrollExames, BorderLayout.CENTER);
		panelExames.add(panelInferior, BorderLayout.SOUTH);
		
		split.setOneTouchExpandable(true);
		
		// The table's key events go to keyPressed, where F2 toggles the localizar panel and space
		// opens the dialog for the selected row.
		tableExames.addKeyListener(this);
		// A single click only records the selected row as the cursor; a double click on a row also
		// opens the digitação/conferência dialog.
		tableExames.addMouseListener(new MouseAdapter() {
			 public void mouseClicked(MouseEvent e) {
				 row = tableExames.getSelectedRow();
				 if (row > -1 && e.getClickCount() == 2) {
					 invocaDigitacaoConferencia();
				 }
			 }
		 });
		tableExames.getTableHeader().setReorderingAllowed(true);
		tableExames.getTableHeader().addMouseListener(modeloExame);
		// Sizes are given for the five header columns only; the three trailing values in each row
		// have no header name.
		ModeloGridTable.TamanhoColuna[] colunas = new ModeloGridTable.TamanhoColuna[5];
		colunas[0] = new ModeloGridTable.TamanhoColuna(90, 90);
		colunas[1] = new ModeloGridTable.TamanhoColuna(170, 170);
		colunas[2] = new ModeloGridTable.TamanhoColuna(150, 400);
		colunas[3] = new ModeloGridTable.TamanhoColuna(120, 120);
		colunas[4] = new ModeloGridTable.TamanhoColuna(0, 0);
		
		modeloExame.setColumnSize(colunas, tableExames);
		modeloExame.ordenarColuna(0);

		// Registered for Object.class, so every column's cells pass through ArrayExamesRenderer.
		// It puts urgent requisições in the urgent colour and sets the help tooltip.
		tableExames.setDefaultRenderer(Object.class, new ArrayExamesRenderer());
	    
		// monto painel localizar
		panelLocalizar.setBorder(new TitledBorder("Localizar"));
		// The localizar panel sits above the colour legend under the table. It starts hidden, and
		// F2 shows it.
		panelInferior.add(panelLocalizar, BorderLayout.NORTH);
		panelInferior.add(panelLegenda, BorderLayout.CENTER);
		
		GridBagConstraints c = new GridBagConstraints();
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 0, 0, 0);
		
		textLocalizar.addActionListener(this);
		textLocalizar.addKeyListener(this);
		
		Dimension d;
		// A 20x20 preferred size with HORIZONTAL fill and weightx 1.0 lets the field stretch
		// across the panel, while the close button keeps its 15x14 size.
		textLocalizar.setPreferredSize(d = new Dimension(20, 20));
		textLocalizar.setMinimumSize(d);
		panelLocalizar.add(textLocalizar, c);
		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.gridx++;
		buttonFecharLocalizar.addActionListener(this);
		buttonFecharLocalizar.setPreferredSize(d = new Dimension(15, 14));
		buttonFecharLocalizar.setMinimumSize(d);
		buttonFecharLocalizar.setIcon(ImagemUtils.carregaImagemEvtevex("fechar_pequeno.gif"));
		
		panelLocalizar.add(buttonFecharLocalizar, c);		
		// Stays hidden until F2 is pressed in the table; closing it returns focus to the table.
		panelLocalizar.setVisible(false);
		
		/**
		 * monto painel filtros
		 */
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 0, 0, 0);
		// The filter items span three grid columns, so they cover the label, field and
		// calendar-button columns used by the date section further down.
		c.gridwidth = 3;
		
		// FILIAL
		itemFilial.setDados("filiais_postocoleta", 
							new String[]{"fil_codigo", "fil_descricao"}, 
							new String[]{"Código", "Descrição"}, 
							new int[]{70, 0});
		itemFilial.setColunaHint(1);
		itemFilial.setPreferredSize(d = new Dimension(190, 20));
		itemFilial.setMinimumSize(d);
		panelFiltros.add(itemFilial, c);
		
		// EXAME
		c.gridy++;
		itemExame.setDados("exames", 
						new String[]{"exa_codigo", "exa_descricao"}, 
						new String[]{"Código", "Descrição"}, 
						new int[]{70, 0},
						1, false, true, false);
		itemExame.setColunaHint(1);
		itemExame.setPreferredSize(d);
		itemExame.setMinimumSize(d);
		panelFiltros.add(itemExame, c);
		
		// PACIENTE
		c.gridy++;
		// The paciente filter is added only when the mode's access check is false.
		// visualizarNomePaciente runs the same check, so when it is true, patient names are hidden
		// and this filter is left out.
		if (! Acesso.getAcesso(Long.valueOf("0400100201")) && tipoTela == 0
				|| ! Acesso.getAcesso(Long.valueOf("0400300201")) && tipoTela == 1 ) {
			addFiltroPaciente(d, c);
		}
		
		// CONVENIO
		if (! ocultarConvenio) {
			itemConvenio.setDados("convenios",
					new String[]{"con_codigo", "con_fantasia"}, 
					new String[]{"Código", "Fantasia"}, 
					new int[]{70, 0},
					1, false, true, false);
			itemConvenio.setColunaHint(1);
			itemConvenio.setPreferredSize(d);
			itemConvenio.setMinimumSize(d);
			panelFiltros.add(itemConvenio, c);
			c.gridy++;
		}
		
		// MÉDICO
		itemMedico.setDados("medico",
				new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, 
				new String[]{"Conselho", "Número", "UF", "Nome"}, 
				new int[]{70, 70, 30, 0},
				4, false, true, false);
		// There is no gridy++ before the médico item. addFiltroPaciente and the convênio block
		// each advance the row after adding their item, so médico lands on the next free row
		// whichever of them were shown.
		itemMedico.setColunaHint(1);
		itemMedico.setPreferredSize(d);
		itemMedico.setMinimumSize(d);
		panelFiltros.add(itemMedico, c);
		
		// MATERIAL DE COLETA
		c.gridy++;
		itemMaterial.setDados("materialcoleta",
							new String[]{"mco_codigo", "mco_descricao"}, 
							new String[]{"Código", "Descrição"}, 
							new int[]{70, 0});
		itemMaterial.setColunaHint(1);
		itemMaterial.setPreferredSize(d);
		itemMaterial.setMinimumSize(d);
		panelFiltros.add(itemMaterial, c);
		
		// SITUAÇÃO
		c.gridy++;
		itemSituacao.setDados("situacao", 
				new String[]{"sit_codigo", "sit_descricao"}, 
				new String[]{"Código", "Descrição"}, 
				new int[]{70, 0});
		
		itemSituacao.setColunaHint(1);
		itemSituacao.setPreferredSize(d);
		itemSituacao.setMinimumSize(d);
		panelFiltros.add(itemSituacao, c);

		// SETOR
		c.gridy++;
		itemSetor.setDados("setores", 
				new String[]{"set_codigo", "set_descricao"}, 
				new String[]{"Código", "Descrição"}, 
				new int[]{70, 0});
		
		itemSetor.setColunaHint(1);
		itemSetor.setPreferredSize(d);
		itemSetor.setMinimumSize(d);
		panelFiltros.add(itemSetor, c);
		
		// COLETAS
		c.gridy++;
		itemColeta.setDados("coletas", 
							new String[]{"col_codigo", "col_descricao"}, 
							new String[]{"Código", "Descrição"}, 
							new int[]{70, 0});
		
		itemColeta.setColunaHint(1);
		itemColeta.setPreferredSize(d);
		itemColeta.setMinimumSize(d);
		panelFiltros.add(itemColeta, c);

		// DESTINOS
		c.gridy++;
		itemDestino.setDados("destino", 
				new String[]{"des_codigo", "des_descricao"}, 
				new String[]{"Código", "Descrição"}, 
				new int[]{70, 0});
		
		itemDestino.setColunaHint(1);
		itemDestino.setPreferredSize(d);
		itemDestino.setMinimumSize(d);
		panelFiltros.add(itemDestino, c);
		
		// INTERFACES
		c.gridy++;
		itemInterface.setDados("interface", 
				new String[]{"int_codigo", "int_descricao"}, 
				new String[]{"Código", "Descrição"}, 
				new int[]{70, 0});
		
		itemInterface.setColunaHint(1);
		itemInterface.setPreferredSize(d);
		itemInterface.setMinimumSize(d);
		panelFiltros.add(itemInterface, c);
		
		// LABORATÓRIOS EXTERNOS
		c.gridy++;
		itemLabExterno.setDados("labexterno", 
				new String[]{"lae_codigo", "lae_descricao"}, 
				new String[]{"Código", "Descrição"}, 
				new int[]{70, 0});
		
		itemLabExterno.setColunaHint(1);
		itemLabExterno.setPreferredSize(d);
		itemLabExterno.setMinimumSize(d);
		panelFiltros.add(itemLabExterno, c);
		
		// SOMENTE ATRASADOS
		c.gridy++;
		checkSomenteAtrasados.setMnemonic('S');
		panelFiltros.add(checkSomenteAtrasados, c);
		// Checking somente atrasados also checks trazer sem resultado. The listener below clears
		// somente atrasados when trazer sem resultado is unchecked, so somente atrasados does not
		// stay checked alone. In digitação the second box is hidden but still toggled.
		checkSomenteAtrasados.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// se marcar somente atrasados, força trazer sem resultado
				if (checkSomenteAtrasados.isSelected()) {
					checkTrazerSemResultado.setSelected(true);
				}
			}
		});
		
		// TRAZER SEM RESULTADO
		c.gridy++;
		checkTrazerSemResultado.setMnemonic('T');
		panelFiltros.add(checkTrazerSemResultado, c);
		checkTrazerSemResultado.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Se marcar e depois desmarcar trazer sem resultado,
				// desmarca somente atrasados caso estiver marcado
				if (! checkTrazerSemResultado.isSelected()) {
					checkSomenteAtrasados.setSelected(false);
				}
			}
		});
		
		// The resultados críticos box is shown only in conferência, and getSqlBusca reads it only
		// for tipoTela 1.
		if (tipoTela == 1) {
			// RESULTADO CRÍTICO
			c.gridy++;
			checkResultadosCriticos.setMnemonic('R');
			panelFiltros.add(checkResultadosCriticos, c);
			checkResultadosCriticos.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (! checkResultadosCriticos.isSelected()) {
						checkResultadosCriticos.setSelected(false);
					}
				}
			});
		}
		
		// DATA
		c.gridwidth = 1;
		// In the date section, labels go in column 0 from row y down, the combo and fields go in
		// column 1 from the same y, and the two calendar buttons go in column 2 beside the date
		// fields.
		c.gridy++;
		int y = c.gridy;
		labelCampoData.setDisplayedMnemonic('C');
		labelCampoData.setLabelFor(comboCampoData);
		panelFiltros.add(labelCampoData, c);
		c.gridy++;
		labelDataInicial.setDisplayedMnemonic('I');
		labelDataInicial.setLabelFor(textDataInicial);
		panelFiltros.add(labelDataInicial, c);
		c.gridy++;
		labelDataFinal.setDisplayedMnemonic('a');
		labelDataFinal.setLabelFor(textDataFinal);
		panelFiltros.add(labelDataFinal, c);
		c.gridy++;
		labelHoraInicial.setDisplayedMnemonic('H');
		labelHoraInicial.setLabelFor(textHoraInicial);
		panelFiltros.add(labelHoraInicial, c);
		c.gridy++;
		labelHoraFinal.setDisplayedMnemonic('o');
		labelHoraFinal.setLabelFor(textHoraFinal);
		panelFiltros.add(labelHoraFinal, c);

		// Returns to the first date row so the inputs line up with the labels just added.
		c.gridy = y;
		c.gridx++;
		c.gridwidth = 2;
		c.insets = new Insets(1, 1, 0, 0);
		comboCampoData.setPreferredSize(d = new Dimension(110, 20));
		comboCampoData.setMinimumSize(d);
		panelFiltros.add(comboCampoData, c);
		c.gridy++;
		c.gridwidth = 1;
		textDataInicial.setPreferredSize(d = new Dimension(90, 20));
		textDataInicial.setMinimumSize(d);
		textDataInicial.addKeyListener(this);
		panelFiltros.add(textDataInicial, c);
		c.gridy++;
		textDataFinal.setPreferredSize(d);
		textDataFinal.setMinimumSize(d);
		textDataFinal.addKeyListener(this);
		panelFiltros.add(textDataFinal, c);
		c.gridy++;
		textHoraInicial.setPreferredSize(d = new Dimension(50, 20));
		textHoraInicial.setMinimumSize(d);
		panelFiltros.add(textHoraInicial, c);
		c.gridy++;
		textHoraFinal.setPreferredSize(d);
		textHoraFinal.setMinimumSize(d);
		panelFiltros.add(textHoraFinal, c);
		
		// MONTA O BOTÃO FILTRAR
		c.gridy++;
		// The Filtrar button spans the field and button columns. It reuses the 50x20 size of the
		// hour fields, and horizontal fill widens it.
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1, 0, 0, 0);
		buttonFiltrar.addActionListener(this);
		buttonFiltrar.setPreferredSize(d);
		buttonFiltrar.setMinimumSize(d);
		buttonFiltrar.setMnemonic('l');
		panelFiltros.add(buttonFiltrar, c);
		
		// PREENCHE O ESPAÇO RESTANTE
		c.gridy++;
		// An empty label taking all the spare weight keeps the controls packed at the top of the
		// filter panel.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelFiltros.add(new JLabel(), c);
		
		
		// MONTA O BOTÃO DATA INICIAL DO CAMPO DATA
		c.gridy = y + 1;
		// Rows y + 1 and y + 2 are the rows of the data inicial and data final fields, so each
		// calendar button sits beside its field.
		c.gridx++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		buttonDataInicial.setPreferredSize(d = new Dimension(20, 20));
		buttonDataInicial.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonDataInicial);
		buttonDataInicial.addActionListener(this);
		// Not focusable, so Tab skips the button. F2 in either date field clicks the matching
		// button instead.
		buttonDataInicial.setFocusable(false);
		panelFiltros.add(buttonDataInicial, c);
		
		// MONTA O BOTÃO DATA FINAL DO CAMPO DATA
		c.gridy++;
		buttonDataFinal.setPreferredSize(d);
		buttonDataFinal.setMinimumSize(d);
		buttonDataFinal.addActionListener(this);
		buttonDataFinal.setFocusable(false);
		Funcoes.imagemPesquisa(buttonDataFinal);
		panelFiltros.add(buttonDataFinal, c);

		montaLegenda();
	}

	/**
	 * Adds the paciente item at the current row and advances c.gridy; montaTela relies on that
	 * advance for the rows that follow.
	 */
	private void addFiltroPaciente(Dimension d, GridBagConstraints c) {
		itemPaciente.setDados("paciente",
				new String[]{"pac_codigo", "pac_nome"}, 
				new String[]{"Código", "Nome"}, 
				new int[]{70, 0},
				2, false, true, false);
		itemPaciente.setColunaHint(1);
		itemPaciente.setPreferredSize(d);
		itemPaciente.setMinimumSize(d);
		panelFiltros.add(itemPaciente, c);
		c.gridy++;
							
	}

	/**
	 * Monta o painel com a legenda para as cores da tabela de exames
	 */
	private void montaLegenda() {
		// Builds the colour key under the table from index 0 of the Tipos colour arrays, the same
		// colours ObjetoExame and the renderer use. The parcial and lançado swatches appear only
		// in conferência, since digitação queries only exams without a situation. The final empty
		// label takes the spare width so the key stays left-aligned.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0.0;
		c.weighty = 0.0;
		
		JPanel aux = new JPanel();
		aux.setPreferredSize(new Dimension(10, 10));
		aux.setBackground(Tipos.COR_SEM_RESULTADO[0]);
		aux.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		panelLegenda.add(aux, c);
		
		JLabel lblLegenda = new JLabel("Sem resultado");
		Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		panelLegenda.add(lblLegenda, c);
		
		if (tipoTela == 1) {
			c.gridx++;
			c.insets = new Insets(1, 20, 1, 1);
			aux = new JPanel();
			aux.setPreferredSize(new Dimension(10, 10));
			aux.setBackground(Tipos.COR_SALVO_PARCIAL[0]);
			aux.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			panelLegenda.add(aux, c);
			
			lblLegenda = new JLabel(Tipos.tipoSituacaoExame("P"));
			lblLegenda.setFont(font);
			c.gridx++;
			c.insets = new Insets(1, 1, 1, 1);
			panelLegenda.add(lblLegenda, c);
			
			c.gridx++;
			c.insets = new Insets(1, 20, 1, 1);
			aux = new JPanel();
			aux.setPreferredSize(new Dimension(10, 10));
			aux.setBackground(Tipos.COR_LANCADO[0]);
			aux.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			panelLegenda.add(aux, c);
			
			lblLegenda = new JLabel(Tipos.tipoSituacaoExame("L"));
			lblLegenda.setFont(font);
			c.gridx++;
			c.insets = new Insets(1, 1, 1, 1);
			panelLegenda.add(lblLegenda, c);
		}
		
		c.gridx++;
		c.insets = new Insets(1, 20, 1, 1);
		aux = new JPanel();
		aux.setPreferredSize(new Dimension(10, 10));
		aux.setBackground(Tipos.COR_URGENTE[0]);
		aux.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		panelLegenda.add(aux, c);
		
		lblLegenda = new JLabel(Tipos.tipoSituacaoExame("U"));
		lblLegenda.setFont(font);
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 1);
		panelLegenda.add(lblLegenda, c);
		
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelLegenda.add(new JLabel(), c);
	}
	
	/**
	 * Module access identifiers of the two modes. parseLong drops the string's leading zero, so
	 * this returns 400100200.
	 */
	public static long getModuloAcessoDigitacao() {
		return Long.parseLong("0400100200");
	}
	
	public static long getModuloAcessoConferencia() {
		return Long.parseLong("0400300200");
	}
	
	/**
	 * Responsavel por tratar dos eventos de click no formulario.
	 * 
	 * @param e Evento referente ao click na tela.
	 */
	public void actionPerformed(ActionEvent e) {
		// Filtrar runs the search. The calendar buttons open Funcoes.mostraData for their field.
		// Closing localizar hides the panel and focuses the table.
		if (e.getSource() == buttonFiltrar) {
			executaBusca();
		} else if (e.getSource() == buttonDataInicial) {
			Funcoes.mostraData(textDataInicial, buttonDataInicial, panelFiltros, true);
		} else if (e.getSource() == buttonDataFinal) {
			Funcoes.mostraData(textDataFinal, buttonDataFinal, panelFiltros, true);
		} else if (e.getSource() == buttonFecharLocalizar) {
			panelLocalizar.setVisible(false);
			ScreenUtil.requisitarFoco(tableExames);
		}
	}


	/**
	 * Limpa os componentes da tela e prepara a tela para um novo lancamento.
	 */
	public void novo() {
		// setStatus(2) must come before controlaCampos, which enables the controls only in status
		// 2 with no search running.
		limpaCampos();
		setStatus(2);
		controlaCampos();
		ScreenUtil.requisitarFoco(textDataInicial);
	}

	/**
	 * Esse método não implementado nessa tela
	 */
	@Deprecated
	public void salvar() { }

	/**
	 * Esse método não implementado nessa tela
	 */
	@Deprecated
	public void cancelar() { }

	/**
	 * Esse método não implementado nessa tela
	 */
	@Deprecated
	public void excluir() { }

	/**
	 * Esse método não implementado nessa tela
	 */
	@Deprecated
	public void editar() { }

	/**
	 * Responsável por finalizar o recurso
	 */
	public void fechar() {
		// Only hides the form; the filters and table contents are left as they are.
		setVisible(false);
	}
	
	/**
	 * Limpa todos os objetos de interface.
	 */
	private void limpaCampos() {
		// Resets every filter, the date and hour fields, the table and the row cursor. The combo
		// returns to its first label, Requisição.
		itemFilial.clear();
		itemExame.clear();
		itemPaciente.clear();
		itemColeta.clear();
		itemMedico.clear();
		itemMaterial.clear();
		itemSituacao.clear();
		itemSetor.clear();
		itemColeta.clear();
		itemDestino.clear();
		itemInterface.clear();
		itemLabExterno.clear();
		checkSomenteAtrasados.setSelected(false);
		checkResultadosCriticos.setSelected(false);
		checkTrazerSemResultado.setSelected(false);
		comboCampoData.setSelectedIndex(0);
		textDataInicial.clear();
		textDataFinal.clear();
		textHoraInicial.clear();
		textHoraFinal.clear();
		modeloExame.clear();
		textLocalizar.clear();
		row = -1;
	}

	/**
	 * Verifica se os campos estão preenchidos corretamente para a efetivação 
	 * dos lançamentos nas tabelas de banco.
	 * 
	 * Esse método não é implementado nessa classe
	 * 
	 * @return false sem nenhuma condição
	 */
	@Deprecated
	public boolean validaCampos() {
		return false;
	}
	
	/**
	 * Esse método não implementado nessa tela
	 */
	@Deprecated
	public String getRetornoParaPesquisa() {
		return null;
	}

	/**
	 * Esse método não implementado nessa tela
	 */
	@Deprecated
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * Avança para a próxima linha da tabela e retorna a filial, a requisição,
	 * os exames e os materiais filtrados, ou null ao final da tabela
	 */
	public Object[] getDadosProximaRequisicao() {
		// Increments row before the bounds check, so every call moves the cursor forward,
		// including the one that returns null. invocaDigitacaoConferencia refreshes every row from
		// where it opened up to row, so each advance here widens that range. Example: three rows,
		// dialog opened at row 1. The next call returns row 2, the one after returns null with row
		// at 3, and the refresh then covers rows 1 and 2.
		row++;
		
		String[] listaExames = null;
		// The exam list handed on holds the codes of the exam filter snapshot (index 0 of each
		// item), or null when no exam is filtered. materiais is passed on as the material filter
		// snapshot.
		if (exames != null && exames.length > 0) {
			listaExames = new String[exames.length];
			for (int i = 0; i < exames.length; i++) {
				listaExames[i] = (String) ((Object[])exames[i])[0];
			}
		}
		
		if (row >= modeloExame.getRowCount()) {
			return null;
		}
		
		return new Object[]{
				(String) modeloExame.getValueAt(row, COLUNA_FILIAL),
				(String) modeloExame.getValueAt(row, COLUNA_CODIGO),
				listaExames, materiais};
	}
	
	/**
	 * busca no banco todos as requisições que atendam os filtros
	 */
	private void executaBusca() {
		// Resetting the cursor first means a rejected search also leaves no current row.
		row = -1;
		// The initial date is required here, so a search started with Filtrar always has a lower
		// date bound.
		if (Funcoes.textoVazio(textDataInicial)) {
			Funcoes.mensagem(this, "A data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataInicial);  
			return;
		}
		
		// executa a busca
		SplashMensagem splash = SplashMensagem.getInstancia(this);
		splash.mostrar("Aguarde...");
		// getSqlBusca returns the text and also refills parametrosBusca and the filter snapshots,
		// so it must run before preparaBusca. Null filial and requisição arguments mean every
		// matching requisição.
		String sql = getSqlBusca(null, null);
		try (PreparedStatement ps = preparaBusca(sql); ResultSet rs = ps.executeQuery()) {
			preencheValores(rs);
			// The filter is saved only after the table is filled, so if the query fails, the
			// previous saved filter stays. The finally block hides the splash in every case.
			gravaParametrosUsuario();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível consultar os exames." + "\n" + e.getMessage(), e.getStackTrace());
		} finally {
			splash.apagar();
		}
	}

	/**
	 * Prepara o sql de busca com os valores dos filtros da última montagem
	 */
	private PreparedStatement preparaBusca(String sql) throws SQLException {
		// Prepares the text on the connection behind Conexao's shared statement and binds
		// parametrosBusca in order to placeholders 1..n. Every value goes in as Types.OTHER,
		// leaving the type to the driver and database rather than declaring it as a string.
		Statement st = Conexao.getStatement();
		PreparedStatement ps = st.getConnection().prepareStatement(sql);
		for (int i = 0; i < parametrosBusca.size(); i++) {
			ps.setObject(i + 1, parametrosBusca.get(i), Types.OTHER);
		}
		return ps;
	}

	/**
	 * Grava os parâmetros do lote de digitação/conferência do usuário
	 */
	private void gravaParametrosUsuario() {
		// Serialises the filter of the last query built, read from the snapshot arrays rather than
		// the widgets, into tags such as <filial>1;2</filial>, and stores it under this mode's
		// key. getSqlBusca substitutes the default filial when none is chosen, so the filial tag
		// holds it and the next load checks that filial. Filters with nothing chosen write empty
		// tags. Tags are found by name, so their order here does not matter.
		StringBuilder buf = new StringBuilder();
		
		buf.append(getTagPreenchida(PARAMETRO_FILIAL, filiais));
		buf.append(getTagPreenchida(PARAMETRO_EXAME, exames));
		buf.append(getTagPreenchida(PARAMETRO_PACIENTE, pacientes));
		buf.append(getTagPreenchida(PARAMETRO_CONVENIO, convenios));
		buf.append(getTagPreenchida(PARAMETRO_MEDICO, medicos));
		buf.append(getTagPreenchida(PARAMETRO_MATERIAL, materiais));
		buf.append(getTagPreenchida(PARAMETRO_SITUACAO, situacoes));
		buf.append(getTagPreenchida(PARAMETRO_SETOR, setores));
		buf.append(getTagPreenchida(PARAMETRO_COLETA, coletas));
		buf.append(getTagPreenchida(PARAMETRO_DESTINO, destinos));
		buf.append(getTagPreenchida(PARAMETRO_INTERFACE, interfaces));
		buf.append(getTagPreenchida(PARAMETRO_SOMENTE_ATRASADOS, Boolean.valueOf(checkSomenteAtrasados.isSelected())));
		buf.append(getTagPreenchida(PARAMETRO_RESULTADOS_CRITICOS, Boolean.valueOf(checkResultadosCriticos.isSelected())));
		buf.append(getTagPreenchida(PARAMETRO_CAMPO_DATA, comboCampoData.getSelectedItem().toString()));
		buf.append(getTagPreenchida(PARAMETRO_DATA_INICIAL, textDataInicial.getText()));
		buf.append(getTagPreenchida(PARAMETRO_DATA_FINAL, textDataFinal.getText()));
		buf.append(getTagPreenchida(PARAMETRO_HORA_INICIAL, textHoraInicial.getText()));
		buf.append(getTagPreenchida(PARAMETRO_HORA_FINAL, textHoraFinal.getText()));
		
		// Lab externo and trazer sem resultado are saved only in conferência, the mode where they
		// are shown.
		if (tipoTela == 1) {
			buf.append(getTagPreenchida(PARAMETRO_LAB_EXTERNO, labExternos));
			buf.append(getTagPreenchida(PARAMETRO_TRAZER_SEM_RESULTADO, Boolean.valueOf(checkTrazerSemResultado.isSelected())));
		}
		
		
		ParametrosUsuarios.setValor(PARAMETROS_DIGITACAO_CONFERENCIA_LOTE, buf.toString());
	}

	/**
	 * Gera a string com um parametro no padrão XML preenchido
	 * 
	 * @param tag a busca da tag ser feita
	 * @param valor que deve ser armazenado na tag
	 * 
	 * @return a tag já preenchida com base no parâmetro definidor de tipo
	 */
	private String getTagPreenchida(String tag, Object valor) {

		// Wraps valor in <tag>...</tag>. A null tag returns null, and a null valor gives an empty
		// pair. String[] is tested before Object[] because a String[] is also an Object[]; for
		// example, {"1","2"} becomes <filial>1;2</filial>. Object[] values are told apart by
		// identity with the médico, paciente, convênio and exame fields, so callers must pass
		// those very arrays. Any other value is written with toString, so Boolean true becomes
		// "true".
		if ( tag != null ) {
			String retorno = "<"+tag+">";
			if ( valor != null ) {

				if ( valor instanceof String[] ) {
					
					String[] aux = (String[]) valor;
					for (int i = 0; i < aux.length; i++) {
						retorno += aux[i];
						
						if (i < (aux.length - 1)) {
							retorno += ";";
						}
					}

				} else if ( valor instanceof Object[] ) {
					Object[] aux = (Object[]) valor;

					// Médico example: one row {A, 1, B, C} gives
					// <conselho>A</conselho><numero>1</numero><uf>B</uf><nome>C</nome>. A second
					// row adds ";" and its value inside each sub-tag, because the separator is
					// prefixed once the accumulated text is non-empty.
					if (valor == medicos) {
						String conselhos = "";
						String numeros = "";
						String ufs = "";
						String nomes = "";
						
						for (int i = 0; i < aux.length; i++) {
							Object[] medico = (Object[]) aux[i];
							conselhos += (conselhos.length() > 0 ? ";" : "") + medico[0].toString();
							numeros += (numeros.length() > 0 ? ";" : "") + medico[1].toString();
							ufs += (ufs.length() > 0 ? ";" : "") + medico[2].toString();
							nomes += (nomes.length() > 0 ? ";" : "") + medico[3].toString();
						}
						retorno += ("<conselho>" + conselhos + "</conselho>");
						retorno += ("<numero>" + numeros + "</numero>");
						retorno += ("<uf>" + ufs + "</uf>");
						retorno += ("<nome>" + nomes + "</nome>");
					} else if (valor == pacientes) {
						String codigos = "";
						String nomes = "";
						for (int i = 0; i < aux.length; i++) {
							Object[] paciente = (Object[]) aux[i];
							codigos += (codigos.length() > 0 ? ";" : "") + paciente[0].toString();
							nomes += (nomes.length() > 0 ? ";" : "") + paciente[1].toString();
						}
						retorno += ("<codigo>" + codigos + "</codigo>");
						retorno += ("<nome>" + nomes + "</nome>");
						
					} else if (valor == convenios) {
						String codigos = "";
						String fantasias = "";
						for (int i = 0; i < aux.length; i++) {
							Object[] convenio = (Object[]) aux[i];
							codigos += (codigos.length() > 0 ? ";" : "") + convenio[0].toString();
							fantasias += (fantasias.length() > 0 ? ";" : "") + convenio[1].toString();
						}
						retorno += ("<codigo>" + codigos + "</codigo>");
						retorno += ("<fantasia>" + fantasias + "</fantasia>");
						
					} else if (valor == exames) {
						String codigos = "";
						String descricoes = "";
						for (int i = 0; i < aux.length; i++) {
							Object[] exame = (Object[]) aux[i];
							codigos += (codigos.length() > 0 ? ";" : "") + exame[0].toString();
							descricoes += (descricoes.length() > 0 ? ";" : "") + exame[1].toString();
						}
						retorno += ("<codigo>" + codigos + "</codigo>");
						retorno += ("<descricao>" + descricoes + "</descricao>");
					}
					
					
				} else {
					retorno += valor.toString();
				}
				
			}
			retorno += "</"+tag+">";
			return retorno;
		}
		return null;
	}


	/**
	 * Retorna a strin com o sql de busca
	 * @param codigoFilial é a filial que está sendo atualizada
	 * @param codigoRequisicao é a requisição que está sendo atualizada
	 * 
	 * @return a string com o sql
	 */
	private String getSqlBusca(String codigoFilial, String codigoRequisicao) {
		
		// Refreshes the filter snapshots from the widgets on every call, including the per-row
		// refresh after the dialog. That refresh therefore uses whatever the panel shows at that
		// moment, even if Filtrar was not pressed again.
		filiais = itemFilial.getSelecionados();
		pacientes = itemPaciente.getSelecionadosAvancado();
		convenios = itemConvenio.getSelecionadosAvancado();
		medicos = itemMedico.getSelecionadosAvancado();
		situacoes = itemSituacao.getSelecionados();
		exames = itemExame.getSelecionadosAvancado();
		materiais = itemMaterial.getSelecionados();
		coletas = itemColeta.getSelecionados();
		destinos = itemDestino.getSelecionados();
		interfaces = itemInterface.getSelecionados();
		setores = itemSetor.getSelecionados();
		labExternos = itemLabExterno.getSelecionados();
		
		StringBuilder bufWhere = new StringBuilder();
		ArrayList<Object> parametrosWhere = new ArrayList<Object>();
		// With no filial chosen (null), the default filial is used, so the IN list then has one
		// entry.
		if (filiais == null) {
			filiais = new String[]{Variaveis.filialPadrao};
		}
		// Each selected value becomes a ? placeholder, and its value is added to parametrosWhere
		// in the same order. Two filiais give "req.fil_codigo IN (?, ?)".
		bufWhere.append(" and req.fil_codigo IN (");
		for (int i = 0; i < filiais.length; i++) {
			bufWhere.append((i > 0 ? ", " : "")).append("?");
			parametrosWhere.add(filiais[i]);
		}
		bufWhere.append(") ");
		
		if (pacientes != null && pacientes.length > 0) {
			bufWhere.append(" and pac.pac_codigo IN (");
			for (int i = 0; i < pacientes.length; i++) {
				Object[] aux = (Object[]) pacientes[i];
				bufWhere.append((i > 0 ? ", " : "")).append("?");
				parametrosWhere.add(aux[0].toString());
			}
			bufWhere.append(") ");
		}

		if (convenios != null && convenios.length > 0) {
			bufWhere.append(" and con.con_codigo IN (");
			for (int i = 0; i < convenios.length; i++) {
				Object[] aux = (Object[]) convenios[i];
				bufWhere.append((i > 0 ? ", " : "")).append("?");
				parametrosWhere.add(aux[0].toString());
			}
			bufWhere.append(") ");
		}
		
		if (medicos != null && medicos.length > 0) {
			// Médicos are matched on their three-part key as a row value. Two médicos give
			// "(med_conselho, med_crm, med_uf) IN ((?, ?, ?) , (?, ?, ?) )" with six values added
			// in row order; the name is not compared.
			bufWhere.append(" and (med.med_conselho, med.med_crm, med.med_uf) IN (");
			for (int i = 0; i < medicos.length; i++) {
				Object[] aux = (Object[]) medicos[i];
				bufWhere.append((i > 0 ? ", (" : "(")).append("?, ?, ?) ");
				parametrosWhere.add(aux[0].toString());
				parametrosWhere.add(aux[1].toString());
				parametrosWhere.add(aux[2].toString());
			}
			bufWhere.append(") ");
		}
		
		if (situacoes != null && situacoes.length > 0) {
			bufWhere.append(" and req.sit_codigo IN (");
			for (int i = 0; i < situacoes.length; i++) {
				bufWhere.append((i > 0 ? ", " : "")).append("?");
				parametrosWhere.add(situacoes[i].toString());
			}
			bufWhere.append(") ");
		}

		if (exames != null && exames.length > 0) {
			bufWhere.append(" and exr.exa_codigo IN (");
			for (int i = 0; i < exames.length; i++) {
				Object[] aux = (Object[]) exames[i];
				bufWhere.append((i > 0 ? ", " : "")).append("?");
				parametrosWhere.add(aux[0].toString());
			}
			bufWhere.append(") ");
		}
		
		if (materiais != null && materiais.length > 0) {
			bufWhere.append(" and exr.mco_codigo IN (");
			for (int i = 0; i < materiais.length; i++) {
				bufWhere.append((i > 0 ? ", " : "")).append("?");
				parametrosWhere.add(materiais[i].toString());
			}
			bufWhere.append(") ");
		}
		
		if (coletas != null && coletas.length > 0) {
			bufWhere.append(" and col.col_codigo IN (");
			for (int i = 0; i < coletas.length; i++) {
				bufWhere.append((i > 0 ? ", " : "")).append("?");
				parametrosWhere.add(coletas[i].toString());
			}
			bufWhere.append(") ");
		}
		
		if (destinos != null && destinos.length > 0) {
			bufWhere.append(" and des.des_codigo IN (");
			for (int i = 0; i < destinos.length; i++) {
				bufWhere.append((i > 0 ? ", " : "")).append("?");
				parametrosWhere.add(destinos[i].toString());
			}
			bufWhere.append(") ");
		}

		// Without an interface filter, only rows whose exam-material has no interface link (null
		// from the LEFT JOIN) or a link with emi_padrao true are kept.
		if (interfaces != null && interfaces.length > 0) {
			bufWhere.append(" and int.int_codigo IN (");
			for (int i = 0; i < interfaces.length; i++) {
				bufWhere.append(i > 0 ? ", " : "").append("?");
				parametrosWhere.add(interfaces[i]);
			}
			bufWhere.append(") ");
		} else {
			// não mostrar as interfaces não padrões, quando não filtrar pela interface
			bufWhere.append(" and (emi.emi_padrao = true OR emi.emi_padrao IS NULL) ");
		}

		if (setores != null && setores.length > 0) {
			bufWhere.append(" and ese.set_codigo IN (");
			for (int i = 0; i < setores.length; i++) {
				bufWhere.append((i > 0 ? ", " : "")).append("?");
				parametrosWhere.add(setores[i].toString());
			}
			bufWhere.append(") ");
		}

		// Filtering by lab externo also requires the lote link to have no estorno timestamp.
		// Without this filter, the lote join adds no condition.
		if (labExternos != null && labExternos.length > 0) {
			bufWhere.append(" and lotereq.lae_codigo in (");
			for (int i = 0; i < labExternos.length; i++) {
				bufWhere.append(i > 0 ? ", " : "").append("?");
				parametrosWhere.add(labExternos[i].toString());
			}
			bufWhere.append(") ");
			bufWhere.append(" and lotereq.ler_datahoraestorno is null");
		}
		
		 // Somente atrasados compares the expected delivery with today's date, written into the
		 // text as a yyyy-MM-dd literal, so it adds no placeholder value. It also requires the
		 // exam to have a null or blank situation.
		 if (checkSomenteAtrasados.isSelected()) {
			bufWhere.append(" and ");
			bufWhere.append(" (exr.exr_dataentregaprev < '").append(Funcoes.formataData("yyyy-MM-dd", new Date())).append("' ");
			bufWhere.append(" and ");
			bufWhere.append(" (exr.exr_situacao IS NULL OR TRIM(exr.exr_situacao) = '')) ");
		} 
		
		if (tipoTela == 1) {
			if (checkResultadosCriticos.isSelected()) {
				bufWhere.append(" and exr.exr_dataresultadocritico IS NOT NULL ");
			}
		}
		
		// Situation by mode: digitação lists only exams with a null or blank situation.
		// Conferência lists L and P, and with trazer sem resultado also null or blank ones.
		if (tipoTela == 0) {
			bufWhere.append(" and ");
			bufWhere.append(" (exr.exr_situacao IS NULL OR TRIM(exr.exr_situacao) = '')");
		} else {
			bufWhere.append(" and ");
			
			bufWhere.append(" (exr.exr_situacao IN ('").append("L").append("', '").append("P").append("') ");
			if (checkTrazerSemResultado.isSelected()) {
				bufWhere.append(" OR exr.exr_situacao IS NULL OR TRIM(exr.exr_situacao) = '' ");
			}
			bufWhere.append(" ) ");
		}
		
		String[] camposBanco = null;
		// The initial bound applies only when a date is typed. executaBusca requires one, but the
		// refresh after the dialog also passes through here with whatever the field holds.
		if (! Funcoes.textoVazio(textDataInicial)) {
			bufWhere.append(" and ");
			
			// Sem hora inicial informada, compara apenas a data
			if (Funcoes.textoVazio(textHoraInicial)) {
				// Without an hour, the date-only expression is compared with the date formatted as
				// yyyy-MM-dd.
				camposBanco = (tipoTela == 0) ?
									CAMPOS_BANCO_SEM_HORARIO_DIGITACAO : CAMPOS_BANCO_SEM_HORARIO_CONFERENCIA;
				bufWhere.append(camposBanco[comboCampoData.getSelectedIndex()])
					.append(" >= ? ");
				parametrosWhere.add(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText()));
			} else {
				camposBanco = (tipoTela == 0) ?
						CAMPOS_BANCO_COM_HORARIO_DIGITACAO : CAMPOS_BANCO_COM_HORARIO_CONFERENCIA;
				
				// For the requisição date, the day and the hour live in separate columns, so the
				// hour is tested on req_hora on its own. With hours 08:00 to 18:00, only
				// requisições made between those times are returned, on every day of the range,
				// not just the first and last.
				if (comboCampoData.getSelectedIndex() == CAMPO_DATA_REQUISICAO) {
					bufWhere.append(camposBanco[comboCampoData.getSelectedIndex()])
						.append(" >= ? ");
					parametrosWhere.add(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText()));
					bufWhere.append(" and req.req_hora >= ? ");
					parametrosWhere.add(Funcoes.formataDataHora("HH:mm", textHoraInicial.getText()));
				} else {
					// The other fields are timestamps, so the date and hour are joined into one
					// "yyyy-MM-dd HH:mm" value and compared with the full timestamp.
					bufWhere.append(camposBanco[comboCampoData.getSelectedIndex()])
						.append(" >= ? ");
					parametrosWhere.add(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText()) + ' ' + 
												Funcoes.formataDataHora("HH:mm", textHoraInicial.getText()));
				}
			}
		}
		
		// The final bound mirrors the initial one, using <= with the data final and hora final
		// fields.
		if (! Funcoes.textoVazio(textDataFinal)) {
			bufWhere.append(" and ");
			
			// Sem hora final informada, compara apenas a data
			if (Funcoes.textoVazio(textHoraFinal)) {
				camposBanco = (tipoTela == 0) ?
									CAMPOS_BANCO_SEM_HORARIO_DIGITACAO : CAMPOS_BANCO_SEM_HORARIO_CONFERENCIA;
				bufWhere.append(camposBanco[comboCampoData.getSelectedIndex()])
					.append(" <= ? ");
				parametrosWhere.add(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText()));
			} else {
				camposBanco = (tipoTela == 0) ?
						CAMPOS_BANCO_COM_HORARIO_DIGITACAO : CAMPOS_BANCO_COM_HORARIO_CONFERENCIA;
				
				if (comboCampoData.getSelectedIndex() == CAMPO_DATA_REQUISICAO) {
					bufWhere.append(camposBanco[comboCampoData.getSelectedIndex()])
						.append(" <= ? ");
					parametrosWhere.add(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText()));
					bufWhere.append(" and req.req_hora <= ? ");
					parametrosWhere.add(Funcoes.formataDataHora("HH:mm", textHoraFinal.getText()));
				} else {
					bufWhere.append(camposBanco[comboCampoData.getSelectedIndex()])
						.append(" <= ? ");
					parametrosWhere.add(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText()) + ' ' + 
												Funcoes.formataDataHora("HH:mm", textHoraFinal.getText()));
				}
			}
		}
		
		// The query has two levels. The inner select yields one row per exam and material of each
		// requisição, grouped across all selected columns. The outer select groups those rows by
		// requisição and aggregates the exam data into parallel lists. exames, situacoes and
		// examesUrgente come back as arrays; setores, páginas, ordens and materiais come back as
		// comma-joined text. setores writes a missing default sector as 0, so its list keeps one
		// entry per exam.
		StringBuilder buf = new StringBuilder();
		buf.append(" SELECT ");
		buf.append(" \t\ttab.filial, tab.codigoRequisicao, tab.requisicaoUrgente, tab.nomePaciente, tab.descricaoColeta, ");
		// With the convênio hidden, the outer select returns fixed text as fantasiaConvenio and
		// the inner select omits the name, so the column exists for preencheValores either way.
		if (ocultarConvenio) {
			buf.append("      'Visualização não permitida' as fantasiaConvenio, ");
		} else {
			buf.append("tab.fantasiaConvenio,");
		}
		buf.append(" \t\tarray_agg(exames) as exames, ");
		buf.append(" \t\tarray_agg(COALESCE(tab.situacoes, '')) AS situacoes,  ");
		buf.append(" \t\tArray_agg(Coalesce(tab.examesUrgente, FALSE)) AS examesUrgente, ");
		buf.append(" \t\tarray_to_string(array_agg(tab.setores), ',', '0') AS setores, ");
		buf.append(" \t\tarray_to_string(array_agg(tab.paginas), ',') AS paginas, ");
		buf.append(" \t\tarray_to_string(array_agg(tab.ordens), ',') AS ordens, ");
		buf.append(" \t\tarray_to_string(array_agg(tab.materiais), ',') AS materiais ");
		buf.append(" FROM ");
		buf.append(" \t\t(SELECT ");
		buf.append(" \t\t\t\t req.fil_codigo as filial ");
		buf.append("       \t,req.req_codigo as codigoRequisicao ");
		if (! ocultarConvenio) {
			buf.append("        ,con.con_fantasia as fantasiaConvenio ");
		}
		buf.append("       \t,COALESCE(req.req_urgente, FALSE) as requisicaoUrgente ");
		buf.append("       \t,pac.pac_nome as nomePaciente ");
		buf.append("      \t,col.col_descricao as descricaoColeta ");
		buf.append("       \t,exr.exa_codigo as exames ");
		buf.append("       \t,COALESCE(exr.exr_situacao, '') AS situacoes ");
		buf.append("       \t,Coalesce(exr.exr_urgente, FALSE) AS examesUrgente ");
		buf.append("       \t,ese.set_codigo AS setores ");
		buf.append("       \t,emc.emc_pagina AS paginas ");
		buf.append("       \t,emc.emc_ordem AS ordens ");
		buf.append("       \t,exr.mco_codigo AS materiais ");
		buf.append("   FROM requisicao req ");
		buf.append("   \t\t\tJOIN examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append("   \t\t\tJOIN examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		buf.append(" \t \t\t\tJOIN convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append(" \t \t\t\tJOIN medico med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_uf = med.med_uf and req.med_crm = med.med_crm ");
		buf.append("   \t\t\tJOIN coletas col on req.fil_codigo = col.fil_codigo and upper(req.col_codigo) = upper(col.col_codigo) ");
		buf.append("   \t\t\tJOIN destino des on req.fil_codigo = des.fil_codigo and upper(req.des_codigo) = upper(des.des_codigo) ");
		buf.append("   \t\t\tJOIN paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append("\t \t\t\tLEFT JOIN examematinterface emi on emc.fil_codigo = emi.fil_codigo and emc.exa_codigo = emi.exa_codigo and emc.mco_codigo = emi.mco_codigo ");
		buf.append("\t \t\t\tLEFT JOIN interface int on emi.fil_codigo = int.fil_codigo and emi.int_codigo = int.int_codigo ");
		buf.append("   \t\t\tLEFT JOIN situacao sit on req.fil_codigo = sit.fil_codigo and req.sit_codigo = sit.sit_codigo ");
		buf.append("   \t\t\tLEFT JOIN examesetor ese on exr.fil_codigo = ese.fil_codigo and exr.exa_codigo = ese.exa_codigo and ese.ese_default ");
		buf.append("\t      LEFT JOIN loteexternoexamerequisicao lotereq on exr.fil_codigo = lotereq.fil_codigo and exr.exa_codigo = lotereq.exa_codigo and exr.mco_codigo = lotereq.mco_codigo and req.req_codigo = lotereq.req_codigo  ");
		buf.append("  WHERE req.req_excluida = false ");
		buf.append("    AND exr.exr_excluido = false ");
		// Placeholder order follows the text. The requisição code and filial code, when given, are
		// added first because their conditions are appended before bufWhere; parametrosWhere
		// follows. A refresh of requisição 15 in filial 1, filtered on filial 1, binds "15", "1",
		// "1" and then the rest.
		parametrosBusca = new ArrayList<Object>();
		if (!Funcoes.textoVazio(codigoRequisicao)) {
			buf.append("  AND req.req_codigo = ?");
			parametrosBusca.add(codigoRequisicao);
		}
		if (!Funcoes.textoVazio(codigoFilial)) {
			buf.append("  AND req.fil_codigo = ?");
			parametrosBusca.add(codigoFilial);
		}
		if (0 < bufWhere.length()) {
			buf.append(bufWhere.toString());
		}
		parametrosBusca.addAll(parametrosWhere);
		buf.append("  GROUP BY ");
		buf.append(" \t\t\t\treq.fil_codigo ");
		buf.append("       ,req.req_codigo ");
		buf.append("       ,req.req_urgente ");
		buf.append("       ,pac.pac_nome ");
		buf.append("       ,col.col_descricao ");
		buf.append("       ,con.con_fantasia ");
		buf.append(" \t\t\t ,req.fil_codigo ");
		buf.append("\t\t\t ,req.req_codigo ");
		buf.append("\t\t\t ,req.req_urgente ");
		buf.append("\t\t\t ,pac.pac_nome ");
		buf.append("\t\t\t ,col.col_descricao ");
		buf.append("\t\t\t ,con.con_fantasia ");
		buf.append("\t\t\t ,exr.exa_codigo ");
		buf.append("\t\t\t ,exr.exr_situacao ");
		buf.append("\t\t\t ,exr.exr_urgente ");
		buf.append("\t\t\t ,ese.set_codigo ");
		buf.append("\t\t\t ,emc.emc_pagina ");
		buf.append("\t\t\t ,emc.emc_ordem ");
		buf.append("\t\t\t ,exr.mco_codigo ");
		buf.append("  ORDER BY  ");
		buf.append(" \t\t\treq.fil_codigo ");
		buf.append("      ,req.req_codigo ");
		buf.append("      ,req.req_urgente ");
		buf.append(" \t\t\t,exames) as tab ");

		buf.append(" group by  ");
		buf.append(" \t\t\ttab.filial, ");
		buf.append(" \t\t \ttab.codigoRequisicao, ");
		buf.append(" \t\t\ttab.requisicaoUrgente, ");
		buf.append(" \t\t\ttab.nomePaciente, ");
		buf.append(" \t\t\ttab.descricaoColeta, ");
		buf.append(" \t\t\tfantasiaConvenio ");
	
		buf.append(" ORDER BY tab.filial, ");
		buf.append("\t\t tab.codigorequisicao,");
		buf.append("\t\t tab.requisicaourgente ");
		return buf.toString();
	}
	
	

	/**
	 * Insere os dados do banco na tabela de exames
	 * 
	 * @param rs O ResultSet contendo os valores para inserir na tabela
	 * 
	 * @throws SQLException exceção de banco
	 */
	private void preencheValores(ResultSet rs) throws SQLException {
		
		// Replaces the table contents with one row per result row. The comma-joined lists are
		// split with StringTokenizer and parsed as integers. They are then zipped with the exame,
		// situação and urgency arrays into ObjetoExame entries, which ListaObjetoExame sorts. A
		// row whose exames or situacoes array is null is skipped.
		modeloExame.clear();
		
		if (rs != null) {
			while (rs.next()) {
				Array exames = rs.getArray("exames");
				Array situacoes = rs.getArray("situacoes");
				Array examesUrgente = rs.getArray("examesUrgente");
				String setores = rs.getString("setores");
				String paginas = rs.getString("paginas");
				String ordens = rs.getString("ordens");
				String materiais = rs.getString("materiais");
				
				ArrayList<Integer> listaSetores = new ArrayList<Integer>();
				StringTokenizer tokenizer = new StringTokenizer(setores, ",", false);
				while (tokenizer.hasMoreTokens()) {
					listaSetores.add(Integer.parseInt(tokenizer.nextToken()));
				}

				ArrayList<Integer> listaPaginas = new ArrayList<Integer>();
				tokenizer = new StringTokenizer(paginas, ",", false);
				while (tokenizer.hasMoreTokens()) {
					listaPaginas.add(Integer.parseInt(tokenizer.nextToken()));
				}

				ArrayList<Integer> listaOrdens = new ArrayList<Integer>();
				tokenizer = new StringTokenizer(ordens, ",", false);
				while (tokenizer.hasMoreTokens()) {
					listaOrdens.add(Integer.parseInt(tokenizer.nextToken()));
				}

				ArrayList<Integer> listaMateriais = new ArrayList<Integer>();
				tokenizer = new StringTokenizer(materiais, ",", false);
				while (tokenizer.hasMoreTokens()) {
					listaMateriais.add(Integer.parseInt(tokenizer.nextToken()));
				}
				
				
				if (exames != null && situacoes != null) {
					ListaObjetoExame lista = new ListaObjetoExame(getArrayExameSituacao((String[]) exames.getArray(),
							(String[]) situacoes.getArray(),
							listaSetores.toArray(new Integer[0]),
							listaPaginas.toArray(new Integer[0]),
							listaOrdens.toArray(new Integer[0]),
							listaMateriais.toArray(new Integer[0]),
							(Boolean[]) examesUrgente.getArray()));
					// Column 0 shows a code joined from the filial and the requisição, each passed
					// through Funcoes.preencheZero with the tube digit counts from
					// ParametrosGerais. The raw values are kept separately at COLUNA_FILIAL and
					// COLUNA_CODIGO.
					String codigo = Funcoes.preencheZero(rs.getInt("filial"), ParametrosGerais.getDigitosTuboFilial())
									+ Funcoes.preencheZero(String.valueOf(rs.getInt("codigoRequisicao")), ParametrosGerais.getDigitosTuboRequisicao());
					
					String nomePaciente = rs.getString("nomePaciente");
					
					// When visualizarNomePaciente is true, the name is replaced by fixed text
					// before the row is added.
					if (visualizarNomePaciente()) {
						nomePaciente = "Visualização não permitida";
					}
					
					// Each row gets eight values: the five shown columns, then the filial, the
					// requisição code, and the requisição urgency flag that ArrayExamesRenderer
					// reads as linha[7].
					modeloExame.addLine(new Object[]{
									codigo,
									nomePaciente,
									rs.getString("descricaoColeta"),
									rs.getString("fantasiaConvenio"),
									lista,
									rs.getString("filial"),
									rs.getString("codigoRequisicao"),
									rs.getBoolean("requisicaoUrgente")});
				}
			}
		}
	}

	/**
	 * Controla habilitação e desabilitação dos campos
	 */
	private void controlaCampos() {
		// Everything is enabled only in status 2 with no search running; the close button depends
		// only on isBuscando.
		boolean enabled = (getStatus() == 2) && (! isBuscando);
		
		itemFilial.setEnabled(enabled);
		itemPaciente.setEnabled(enabled);
		itemConvenio.setEnabled(enabled);
		itemMedico.setEnabled(enabled);
		itemSituacao.setEnabled(enabled);
		itemExame.setEnabled(enabled);
		itemMaterial.setEnabled(enabled);
		itemColeta.setEnabled(enabled);
		itemDestino.setEnabled(enabled);
		itemSetor.setEnabled(enabled);
		itemLabExterno.setEnabled(enabled);
		itemInterface.setEnabled(enabled);
		textDataInicial.setEnabled(enabled);
		textDataFinal.setEnabled(enabled);
		textHoraInicial.setEnabled(enabled);
		textHoraFinal.setEnabled(enabled);
		textLocalizar.setEnabled(enabled);
		buttonDataInicial.setEnabled(enabled);
		buttonDataFinal.setEnabled(enabled);
		buttonFiltrar.setEnabled(enabled);
		buttonFecharLocalizar.setEnabled(enabled);
		checkSomenteAtrasados.setEnabled(enabled);
		checkResultadosCriticos.setEnabled(enabled);
		checkTrazerSemResultado.setEnabled(enabled);
		comboCampoData.setEnabled(enabled);
		tableExames.setEnabled(enabled);
		split.setEnabled(enabled);
		tableExames.setEnabled(enabled);
		
		botaoFechar.setEnabled(! isBuscando);
	}


	/**
	 * Preenche um array de ObjetoExame com base nos parâmetros de entrada,
	 * um elemento por posição dos arrays
	 * 
	 * @return um array de ObjetoExame, ou null se exame ou situacao forem null
	 */
	private ObjetoExame[] getArrayExameSituacao(String[] exame, 
												String[] situacao, 
												Integer[] setor, 
												Integer[] pagina, 
												Integer[] ordem, 
												Integer[] material, 
												Boolean[] examesUrgente) {
		// Zips the arrays by position up to exame.length. The outer query aggregates every list
		// over the same inner rows, so they come back with equal lengths. Example: exams {A, B},
		// situations {L, ""} and setores {3, 0} give two entries, A in sector 3 and B in sector 0.
		if (exame != null && situacao != null) {
			ObjetoExame[] lista = new ObjetoExame[exame.length];
			for (int i = 0; i < exame.length; i++) {
				lista[i] = new ObjetoExame(exame[i], situacao[i], setor[i], pagina[i], ordem[i], material[i], examesUrgente[i]);
			}
			return lista;
		}
		
		return null;
	}

	
	/**
	 * Método abstrato não utilizado
	 */
	@Deprecated
	public void keyTyped(KeyEvent e) { }

	/**
	 * Evento de realease das teclas
	 * 
	 * @param e KeyEvent gerado no evento
	 */
	public void keyReleased(KeyEvent e) {
		// Runs on every key release in the localizar field, so the selection jumps to a match as
		// each character is typed.
		if (e.getSource() == textLocalizar) {
			localizar();
		}
	}

	/**
	 * Responsável por todosos eventos de digitação de texto e apertar de 
	 * teclas no formulário
	 * 
	 * @param e evento referente às teclas apertadas
	 */
	public void keyPressed(KeyEvent e) {
		
		// disparando campo localizar
		if (e.getSource() == tableExames || e.getSource() == textLocalizar) {
			
			// F2 from the table or the localizar field toggles the panel. Focus moves into the
			// field when the panel opens and back to the table when it closes.
			if (e.getKeyCode() == KeyEvent.VK_F2) {
				boolean isVisible = panelLocalizar.isVisible();
				panelLocalizar.setVisible(! isVisible);
				
				if (! isVisible) {
					ScreenUtil.requisitarFoco(textLocalizar);
				} else {
					ScreenUtil.requisitarFoco(tableExames);
				}
			} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				// Space records the selected row as the cursor and opens the dialog only when a
				// row is selected.
				row = tableExames.getSelectedRow();
				if (row > -1) {
					invocaDigitacaoConferencia();
				}
			}
			return;
		}
		
		if (e.getSource() == textLocalizar) {
			
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				panelLocalizar.setVisible(false);
				ScreenUtil.requisitarFoco(tableExames);
			} 
			return;
		}
		
		//disparo do calendário ao pressionar a tecla F2
		else if (e.getSource() == textDataInicial) {
			// F2 in a date field clicks the calendar button next to it, which reaches
			// actionPerformed as a normal click.
			if (e.getKeyCode() == KeyEvent.VK_F2) {
				buttonDataInicial.doClick();
			}
			return;
		}
		
		else if (e.getSource() == textDataFinal) {
			if (e.getKeyCode() == KeyEvent.VK_F2) {
				buttonDataFinal.doClick();
			}
			return;
		}
	}
	
	/**
	 * Opens a modal dialog holding DigitacaoConferencia for the requisição at row, passing this
	 * screen to its constructor, then refreshes the rows the dialog went through. The form's glass
	 * pane is lent to the dialog and set back on this form once the dialog closes.
	 */
	private void invocaDigitacaoConferencia() {
		JDialog dialog = new JDialog();
		GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane().getGlassPane();
		dialog.setGlassPane(glassPaneMensagem);
		DigitacaoConferencia digitacaoConferencia = new DigitacaoConferencia(tipoTela, true, dialog, this, glassPaneMensagem);
		
		// Builds the same exam-code list and material filter that getDadosProximaRequisicao
		// returns, so the first requisição is loaded with the same restrictions as the ones that
		// follow.
		String[] listaExames = null;
		if (exames != null && exames.length > 0) {
			listaExames = new String[exames.length];
			for (int i = 0; i < exames.length; i++) {
				listaExames[i] = (String) ((Object[])exames[i])[0];
			}
		}
		
		digitacaoConferencia.carregarDadosConferenciaDigitacaoLote(
							(String) modeloExame.getValueAt(row, COLUNA_FILIAL),
							(String) modeloExame.getValueAt(row, COLUNA_CODIGO), 
							listaExames, materiais);
		
		if (tipoTela == 0) {
			dialog.setTitle("Digitação");
		} else {
			dialog.setTitle("Conferência");
		}
		dialog.setModal(true);
		 
		dialog.setSize(790, 590);
		dialog.setMinimumSize(new Dimension(790, 590));
		dialog.setContentPane(digitacaoConferencia);
		dialog.setLocationRelativeTo(Laboratorio.getInstancia());

		// row can be moved forward while the dialog is open (see getDadosProximaRequisicao), so
		// the starting row is kept to mark where the refresh begins.
		int rowAtual = row;
		
		// setVisible blocks here because the dialog is modal; the code below runs after it closes.
		dialog.setVisible(true);
		getRootPane().setGlassPane(glassPaneMensagem);

		// atualiza as requisições percorridas no diálogo, removendo as que não atendem mais aos filtros
		while (rowAtual <= row && rowAtual < modeloExame.getRowCount()) {
			// Each row from rowAtual up to row is re-queried with its filial and code added to the
			// current filters. A row that no longer matches is removed and row is decremented,
			// without advancing rowAtual, because the next row has moved into its place. Example:
			// rows 1 and 2 visited, row 1 no longer matches. Row 1 is removed, row becomes 1, and
			// former row 2, now row 1, is refreshed next.
			String sql = getSqlBusca((String) modeloExame.getValueAt(rowAtual, COLUNA_FILIAL), 
					(String) modeloExame.getValueAt(rowAtual, COLUNA_CODIGO));
			
			boolean manterRequisicao = false;
			try (PreparedStatement ps = preparaBusca(sql); ResultSet rs = ps.executeQuery()) {
				
				while (rs.next()) {
					Array exames = rs.getArray("exames");
					Array situacoes = rs.getArray("situacoes");
					Array examesUrgente = rs.getArray("examesUrgente");
					String setores = rs.getString("setores");
					String paginas = rs.getString("paginas");
					String ordens = rs.getString("ordens");
					String materiais = rs.getString("materiais");
					
					ArrayList<Integer> listaSetores = new ArrayList<Integer>();
					StringTokenizer tokenizer = new StringTokenizer(setores, ",", false);
					while (tokenizer.hasMoreTokens()) {
						listaSetores.add(Integer.parseInt(tokenizer.nextToken()));
					}

					ArrayList<Integer> listaPaginas = new ArrayList<Integer>();
					tokenizer = new StringTokenizer(paginas, ",", false);
					while (tokenizer.hasMoreTokens()) {
						listaPaginas.add(Integer.parseInt(tokenizer.nextToken()));
					}

					ArrayList<Integer> listaOrdens = new ArrayList<Integer>();
					tokenizer = new StringTokenizer(ordens, ",", false);
					while (tokenizer.hasMoreTokens()) {
						listaOrdens.add(Integer.parseInt(tokenizer.nextToken()));
					}

					ArrayList<Integer> listaMateriais = new ArrayList<Integer>();
					tokenizer = new StringTokenizer(materiais, ",", false);
					while (tokenizer.hasMoreTokens()) {
						listaMateriais.add(Integer.parseInt(tokenizer.nextToken()));
					}
					
					if (exames != null && situacoes != null) {
						ListaObjetoExame lista = new ListaObjetoExame(getArrayExameSituacao((String[]) exames.getArray(),
								(String[]) situacoes.getArray(),
								listaSetores.toArray(new Integer[0]),
								listaPaginas.toArray(new Integer[0]),
								listaOrdens.toArray(new Integer[0]),
								listaMateriais.toArray(new Integer[0]),
								(Boolean[]) examesUrgente.getArray()));
						String codigo = Funcoes.preencheZero(rs.getInt("filial"), ParametrosGerais.getDigitosTuboFilial())
										+ Funcoes.preencheZero(String.valueOf(rs.getInt("codigoRequisicao")), ParametrosGerais.getDigitosTuboRequisicao());
						
						// A kept row has columns 0 to 6 overwritten with the fresh values, and the
						// patient name is again replaced when visualizarNomePaciente is true.
						modeloExame.setValueAt(codigo, rowAtual, COLUNA_CODIGO_COMPOSTO);
						modeloExame.setValueAt(rs.getString("nomePaciente"), rowAtual, COLUNA_PACIENTE);
						if (visualizarNomePaciente()) {
							modeloExame.setValueAt("Visualização não permitida", rowAtual, COLUNA_PACIENTE);
						}
						modeloExame.setValueAt(rs.getString("descricaoColeta"), rowAtual, COLUNA_COLETA);
						modeloExame.setValueAt(rs.getString("fantasiaConvenio"), rowAtual, COLUNA_CONVENIO);
						modeloExame.setValueAt(lista, rowAtual, COLUNA_EXAMES);
						
						modeloExame.setValueAt(rs.getString("filial"), rowAtual, COLUNA_FILIAL);
						modeloExame.setValueAt(rs.getString("codigoRequisicao"), rowAtual, COLUNA_CODIGO);

						manterRequisicao = true;
					}
				}
			} catch (SQLException e) {
				// On a database error, the message is shown and the method returns at once,
				// leaving the remaining rows, the sort order and the selection as they were.
				ErrorLogger.mostraMensagem(this,  "Não foi possível atualizar a situação da requisição." + e.getMessage(), e.getStackTrace());
				return;
			}
			
			if (! manterRequisicao) {
				modeloExame.removeLine(rowAtual);
				row--;
				continue;
			}
			rowAtual++;
		}
		// Re-sorts on the current sort column without flipping its direction, then selects
		// rowAtual, the first row after the refreshed range, and focuses the table.
		modeloExame.ordenarColunaSemTrocarSentido(modeloExame.getColunaOrdenacao());
		tableExames.getSelectionModel().setSelectionInterval(rowAtual, rowAtual);
		ScreenUtil.requisitarFoco(tableExames);
	}
	
	private static DigitacaoConferenciaLote getInstancia() {
		return null;
	}

	/**
	 * Indica se o nome do paciente deve ser ocultado, conforme o acesso do
	 * usuário para o tipo de tela
	 */
	private boolean visualizarNomePaciente() {
		// True when the mode's access check through Acesso.getAcesso is granted. preencheValores
		// and the refresh then show fixed text instead of the patient name, and montaTela uses the
		// same check to leave out the paciente filter.
		return Acesso.getAcesso(Long.valueOf("0400100201")) && tipoTela == 0
				|| Acesso.getAcesso(Long.valueOf("0400300201")) && tipoTela == 1;
	}

	/**
	 * Localiza o texto informado na tabela atual 
	 */
	private void localizar() {
		// The local row shadows the field, so searching moves the selection but not the cursor
		// used by the dialog. The search runs on the column the model is sorted by. Column 4 holds
		// the exam list, so it is matched with localizarContendo; the others use localizarParcial.
		String texto = textLocalizar.getText();
		int row = -1;
		
		// se for o modelo de exames precisa localizar melhor
		if (modeloExame.getColunaOrdenacao() == 4) {
			row = modeloExame.localizarContendo(modeloExame.getColunaOrdenacao(), texto);
		} else {
			row = modeloExame.localizarParcial(modeloExame.getColunaOrdenacao(), texto);
		}
		
		if (row > -1) {
			Rectangle rect = tableExames.getCellRect(row, 0, true);
			tableExames.getSelectionModel().setSelectionInterval(row, row);
			tableExames.scrollRectToVisible(rect); 
		}
	}
	
	/**
	 * Holds the exams of one requisição, copied into a list and sorted with ObjetoExame.compareTo,
	 * so the cell shows them by sector, page and order. toString joins the bare exam codes with ",
	 * ", without the HTML markup of ObjetoExame.toString.
	 */
	class ListaObjetoExame {
		private ObjetoExame[] listaExames = null;

		public ListaObjetoExame(ObjetoExame...  listaExames) {
			this.listaExames = listaExames;
			
			ArrayList<ObjetoExame> listaAux = new ArrayList<ObjetoExame>();
			for (ObjetoExame aux : listaExames) {
				listaAux.add(aux);
			}
			
			Collections.sort(listaAux);
			
			this.listaExames = new ObjetoExame[listaAux.size()];
			for (int i = 0; i < listaAux.size(); i++) {
				this.listaExames[i] = listaAux.get(i);
			}
		}
		
		@Override
		public String toString() {
			String aux = "";
			if (listaExames != null) {
				for(int i = 0; i < listaExames.length; i++) {
					if (! Funcoes.textoVazio(aux)) {
						aux += ", ";
					}
					aux += listaExames[i].exame;
				}
			}
			return aux;
		}

		public ObjetoExame[] getListaExames() {
			return listaExames;
		}
		
		/**
		 * Método que retorna lista com os exames que estão marcados como urgente
		 * @return ArrayList de ObjetoExame
		 */
		public ArrayList<ObjetoExame> getExamesUrgente() {
			// Collects the entries whose own urgency flag is set. The renderer uses an empty
			// result to decide whether a requisição-level urgency should mark every exam.
			ArrayList<ObjetoExame> examesUrgentes = new ArrayList<ObjetoExame>();
			for (ObjetoExame obj : listaExames) {
				if (obj.examesUrgente) {
					examesUrgentes.add(obj);
				}
			}
			return examesUrgentes;
		}
		
	}
	
	/**
	 * One exam of a requisição, built from the aggregated lists. toString returns an HTML font
	 * tag. Its background comes from COR_LANCADO for situation L and COR_SALVO_PARCIAL for P, in
	 * any letter case, and its text colour is COR_URGENTE when the exam is urgent.
	 */
	class ObjetoExame implements Comparable {
		String exame = null;
		String situacao = null;
		Integer setor = null;
		Integer pagina = null;
		Integer ordem = null;
		Integer material = null;
		Boolean examesUrgente = null;

		public ObjetoExame(String exame, String situacao, Integer setor, Integer pagina, Integer ordem, Integer material, Boolean examesUrgente) {
			this.exame = exame;
			this.situacao = situacao;
			this.setor = setor;
			this.pagina = pagina;
			this.ordem = ordem;
			this.material = material;
			this.examesUrgente = examesUrgente;
		}
		
		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder();
			buf.append("<font style=\"");
			if (situacao.equalsIgnoreCase("L")) {
				buf.append("background:")
					.append("rgb(").append(Tipos.COR_LANCADO[0].getRed()).append(",");
				buf.append(Tipos.COR_LANCADO[0].getGreen()).append(",").append(Tipos.COR_LANCADO[0].getBlue()).append(");");
			} else if (situacao.equalsIgnoreCase("P")) {
				buf.append("background:")
					.append("rgb(").append(Tipos.COR_SALVO_PARCIAL[0].getRed()).append(",");
				buf.append(Tipos.COR_SALVO_PARCIAL[0].getGreen()).append(",").append(Tipos.COR_SALVO_PARCIAL[0].getBlue()).append(");");
			}
			
			if (examesUrgente) {
				buf.append(" color:").append("rgb(").append(Tipos.COR_URGENTE[0].getRed()).append(",")
				.append(Tipos.COR_URGENTE[0].getGreen()).append(",").append(Tipos.COR_URGENTE[0].getBlue()).append(")");
			}
			buf.append("\">");
			buf.append(exame);
			buf.append("</font>");
			
			return buf.toString();
		}

		/**
		 * Orders by sector, page, order, exam code, material and urgency, moving to each step only
		 * when all earlier ones tie. A missing default sector, written as 0 by the query, sorts as
		 * 0. Example: two exams in sector 2 on pages 1 and 3 sort by page, whatever their codes.
		 */
		public int compareTo(Object o) {
			ObjetoExame aux = (ObjetoExame) o;
			
			int compare = 0;
			compare = setor.compareTo(aux.setor);
			if (compare != 0) {
				return compare;
			}
			
			compare = pagina.compareTo(aux.pagina);
			if (compare != 0) {
				return compare;
			}
			
			compare = ordem.compareTo(aux.ordem);
			if (compare != 0) {
				return compare;
			}
			
			compare = exame.compareTo(aux.exame);
			if (compare != 0) {
				return compare;
			}
			
			compare = material.compareTo(aux.material);
			if (compare != 0) {
				return compare;
			}
			
			compare = examesUrgente.compareTo(aux.examesUrgente);

			return compare;
		}
	}
	
	/**
	 * Draws every cell of the table. It reads the urgency flag at index 7 and the exam list at
	 * index 4 of the cell's row, so both must be present in each row given to the model.
	 */
	class ArrayExamesRenderer extends DefaultTableCellRenderer { 	

       	public Component getTableCellRendererComponent(
      			JTable table, Object value,
               	boolean isSelected, boolean hasFocus, int row, int column) {
       		Component comp = super.getTableCellRendererComponent(table, value,
               		isSelected, hasFocus, row, column);
       		
       		Object[] linha = modeloExame.getLineValue(row);
       		StringBuilder bufValor = new StringBuilder();
       		Boolean requisicaoUrgente = (Boolean) linha[7];
       		
       		ArrayList<ObjetoExame> examesUrgentes = ((ListaObjetoExame) linha[4]).getExamesUrgente();
       		
       
       		// para a coluna de exames, monta o texto com as cores de cada exame
       		if (value != null && value instanceof ListaObjetoExame) {
       			// For the exam cell, builds HTML from each ObjetoExame. When the requisição is
       			// urgent but none of its exams is, every exam is flagged urgent before drawing,
       			// and that change stays on the objects. The table tooltip gets the key hints
       			// followed by the same coloured list.
       			ObjetoExame[] aux = ((ListaObjetoExame) value).getListaExames();
       			StringBuilder bufToolTip = new StringBuilder();  
           		bufValor.append("<html>");
           		bufToolTip.append("<html>");
           		bufToolTip.append(MENSAGEM_LOCALIZAR);
           		bufToolTip.append(MENSAGEM_DIGITACAO_CONFERENCIA);
           		for (int i = 0; i < aux.length; i++) {
           			ObjetoExame exameSituacao = aux[i];
           			
           			// marca o exame como urgente
           			if (requisicaoUrgente && (examesUrgentes.size() == 0)) {
           				exameSituacao.examesUrgente = true;
           			}
           			
           			bufValor.append(exameSituacao.toString());
           			bufToolTip.append(exameSituacao.toString());
           			if ( i < (aux.length - 1)) {
           				bufValor.append(", ");
           				bufToolTip.append(", ");
           			}
           		}
           		bufValor.append("</html>");
           		bufToolTip.append("</html>");
           		((JLabel) comp).setText(bufValor.toString());
           		table.setToolTipText(bufToolTip.toString());
           	} else {
           		// For other cells, the tooltip is the key hints plus the cell text. The text uses
           		// the urgent colour when the requisição or any of its exams is urgent; otherwise
           		// the default text colour is set.
           		StringBuilder buf = new StringBuilder();
           		buf.append("<html>");
           		buf.append(MENSAGEM_LOCALIZAR);
           		buf.append(MENSAGEM_DIGITACAO_CONFERENCIA);
           		if (value != null) {
           			buf.append(value.toString());
           		}
           		buf.append("</html>");
           		
           		if (!requisicaoUrgente 
           				&& examesUrgentes.size() <= 0) {
           			comp.setForeground(Tipos.COR_DEFAULT_TEXTO[0]);
           		} else {
           			bufValor.append("<html>");
               		StringBuilder bufFonte = new StringBuilder();
               		bufFonte.append("<font style=\"color:").append("rgb(").append(Tipos.COR_URGENTE[0].getRed()).append(",");
               		bufFonte.append(Tipos.COR_URGENTE[0].getGreen()).append(",").append(Tipos.COR_URGENTE[0].getBlue()).append(")\">");
               		bufValor.append(bufFonte.toString());
               		bufValor.append(value.toString());
               		bufValor.append("</html>");
               		((JLabel) comp).setText(bufValor.toString());
           		}
           		table.setToolTipText(buf.toString());
           	}

           return comp;
       	 }
   }

	/**
	 * @see evtevex.util.ThreadFinalizadaListener#threadIniciada(EventObject)
	 */
	public void threadIniciada(EventObject e) {
		// Marks a search as running and disables the controls through controlaCampos;
		// threadFinalizada reverses both.
		isBuscando = true;
		controlaCampos();
	}

	/**
	 * @see evtevex.util.ThreadFinalizadaListener#threadFinalizada(EventObject)
	 */
	public void threadFinalizada(EventObject e) {
		isBuscando = false;
		controlaCampos();
	}
	
}
