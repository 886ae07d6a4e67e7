/*
 * Shows one hospital-integration log entry in a Swing form and lets the user correct some
 * requisition data or queue the entry again. preencherInformacoes runs a joined SQL query for a
 * filial and a log code, and montaDados turns each row into a Registro. preencheCampos then copies
 * that Registro into the text fields and hands the return text to a PanelRetorno. The last loaded
 * Registro is kept in registroSelecionado, which corrigir, reenviar and desfazerCorrecao need;
 * while it is null they do nothing. limpar empties the form and drops the Registro, so a new
 * preencherInformacoes call is needed before the buttons act again.
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.FabricaIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.exportacao.externo.LogExportaIntegracaoHospital;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Uses a BorderLayout: the titled field grid and the buttons sit on top, and the PanelRetorno
 * fills the rest.
 */
public class PanelInformacoes extends JPanel {
	JLabel  labelFilial = new JLabel("Filial");
	/**
	 * Text fields start with zero columns; their widths come from the Dimension sizes set in
	 * getPanelInformacoes, which override any width derived from the column count.
	 */
	TTextField fieldCodigoFilial = new TTextField(0,TTextField.TEXTO);
	TTextField fieldDescricaoFilial = new TTextField(0,TTextField.TEXTO);
	JLabel labelRequisicao = new JLabel("Requisição");
	TTextField fieldCodigoRequisicao = new TTextField(0,TTextField.TEXTO);
	JLabel labelDataRequisicao = new JLabel("Data requisição");
	TTextField fieldDataRequisicao = new TTextField(0,TTextField.DATA);
	JLabel labelHoraRequisicao = new JLabel("Hora requisição");
	TTextField fieldHoraRequisicao = new TTextField(0,TTextField.HORA);
	JLabel labelDataLog = new JLabel("Data log");
	TTextField fieldDataLog = new TTextField(0,TTextField.DATA);
	JLabel labelSituacaoLog = new JLabel("Situação Log");
	TTextField fieldSituacaoLog = new TTextField(0,TTextField.TEXTO);
	JLabel labelPaciente = new JLabel("Paciente");
	TTextField fieldCodigoPaciente = new TTextField(0,TTextField.TEXTO);
	TTextField fieldDescricaoPaciente = new TTextField(0,TTextField.TEXTO);
	JLabel labelCartaoSus = new JLabel("Cartão SUS");
	TTextField fieldCartaoSus = new TTextField(0,TTextField.TEXTO);
	JLabel labelConvenio = new JLabel("Convênio");
	TTextField fieldCodigoConvenio = new TTextField(0,TTextField.TEXTO);
	TTextField fieldDescricaoConvenio = new TTextField(0,TTextField.TEXTO);
	JLabel labelMatricula = new JLabel("Matricula");
	TTextField fieldMatricula = new TTextField(0,TTextField.TEXTO);
	JLabel labelExame = new JLabel("Exame");
	TTextField fieldCodigoExame = new TTextField(0,TTextField.TEXTO);
	JLabel labelMaterial = new JLabel("Material");
	TTextField fieldDescricaoMaterial = new TTextField(0,TTextField.TEXTO);
	JLabel labelSituacaoExame = new JLabel("Situação Exame");
	TTextField fieldSituacaoExame = new TTextField(0,TTextField.TEXTO);
	JLabel labelGuia = new JLabel("Guia");
	TTextField fieldGuia = new TTextField(20,TTextField.TEXTO);
	JLabel labelDataGuia = new JLabel("Data Guia");
	TTextField fieldDataGuia = new TTextField(0,TTextField.DATA);
	JLabel labelAmb = new JLabel("AMB");
	TTextField fieldAmb = new TTextField(0,TTextField.TEXTO);
	JLabel labelConferencia = new JLabel("Conferencia");
	TTextField fieldConferencia = new TTextField(0,TTextField.TEXTO);
	
	/**
	 * Both buttons get an internal listener in getPanelInformacoes, and the addActionListenerTo
	 * methods add further listeners that run on the same click. The text of buttonCorrigir doubles
	 * as the mode flag: "Corrigir" means viewing and "Salvar" means the correction fields are open
	 * for editing.
	 */
	JButton buttonCorrigir = ComponenteFactory.novoJButton("Corrigir",'G',null,null,null);
	JButton buttonReenviar = ComponenteFactory.novoJButton("Reenviar",'R',null,null,null);

	private static final String NAO_ENVIADO = "Não Enviado";
	
	/**
	 * This constant, ENVIADO and NAO_CONFIGURADO are compared, ignoring case, with the text of
	 * fieldSituacaoExame in trataLogRetorno to pick its color.
	 */
	private static final String REJEITADO = "Rejeitado";
	
	private static final String ENVIADO = "Enviado";

	private static final String NAO_CONFIGURADO = "Não Configurado";

	private Component parent;

	PanelRetorno panelRetorno;
	private RequisicaoService requisicaoService = new RequisicaoService();

	/**
	 * Holds the last Registro loaded by preencherInformacoes. It is null until a load succeeds,
	 * after montaDados fails on a row, or after limpar.
	 */
	protected Registro registroSelecionado = null;
	
	/**
	 * panelRetorno is created before montaPanelInformacoes because that method adds it to the
	 * layout, and adding a null component would fail.
	 */
	public PanelInformacoes(Component parent) {
		this.parent = parent;
		this.panelRetorno = new PanelRetorno(parent);
		montaPanelInformacoes();
	}

	/**
	 * Registers an extra listener beside the internal one that already calls reenviar, so both run
	 * on a click.
	 */
	public void addActionListenerToReeviar(ActionListener listener) {
		buttonReenviar.addActionListener(listener);
	}

	/**
	 * Registers an extra listener beside the internal one that already calls corrigir, so both run
	 * on a click.
	 */
	public void addActionListenerToCorrigir(ActionListener listener ) {
		buttonCorrigir.addActionListener(listener);
	}
	/**
	 * The form goes in the top area and panelRetorno in the center, so the return panel takes the
	 * remaining height.
	 */
	private void montaPanelInformacoes() {
		setLayout(new BorderLayout());
		JPanel panelInformacoes = getPanelInformacoes();
		add(panelInformacoes,BorderLayout.PAGE_START);
		add(panelRetorno,BorderLayout.CENTER);

		defineListeners();
	}

	/**
	 * Applies Funcoes.montaEnter to three of the four fields that corrigir makes editable;
	 * fieldCartaoSus is not included.
	 */
	private void defineListeners() {
		Funcoes.montaEnter(fieldMatricula);
		Funcoes.montaEnter(fieldGuia);
		Funcoes.montaEnter(fieldDataGuia);
	}

	/**
	 * Builds the grid of labels and fields row by row with one reused GridBagConstraints.
	 * GridBagLayout copies the constraints at each add, so a change to cons affects only
	 * components added afterwards. For that reason gridwidth, fill and weightx must be reset by
	 * hand after each special case.
	 */
	private JPanel getPanelInformacoes() {
		JPanel panelInformacoesPai = new JPanel(new BorderLayout());
		panelInformacoesPai.setBorder(new TitledBorder("Informações"));

		JPanel panelInformacoesDados = new JPanel(new GridBagLayout());

		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor =  GridBagConstraints.NORTHWEST;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 5;
		cons.weighty = 1;

		cons.insets = new Insets(0, 2, 0, 0);
		JPanel panelAux = new JPanel(new GridBagLayout());
		panelInformacoesDados.add(panelAux, cons);
		// Shared 80x20 size for the code fields and most labels. Setting preferred, minimum and
		// maximum to the same value keeps these cells from resizing with the window.
		Dimension d = new Dimension(80, 20);
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0;
		labelFilial.setPreferredSize(d);
		labelFilial.setMaximumSize(d);
		labelFilial.setMinimumSize(d);
		panelAux.add(labelFilial, cons);
		cons.gridy++;
		fieldCodigoFilial.setPreferredSize(d);
		fieldCodigoFilial.setMaximumSize(d);
		fieldCodigoFilial.setMinimumSize(d);
		panelAux.add(fieldCodigoFilial,cons);
		cons.gridx++;
		cons.weightx = 5;
		// The filial description starts at column 1 and spans the four columns used on later rows
		// by the date, time, log date and log situation fields.
		cons.gridwidth=4;
		Dimension d6 = new Dimension(472,20);
		fieldDescricaoFilial.setPreferredSize(d6);
		fieldDescricaoFilial.setMaximumSize(d6);
		fieldDescricaoFilial.setMinimumSize(d6);

		panelAux.add(fieldDescricaoFilial,cons);

		cons.fill = GridBagConstraints.NONE;
		cons.gridx = 0;
		cons.gridy++;
		// Resets the span to one column; without this the requisition label and every later
		// component would keep spanning four.
		cons.gridwidth=1;
		cons.weightx = 0;
		labelRequisicao.setPreferredSize(d);
		labelRequisicao.setMaximumSize(d);
		labelRequisicao.setMinimumSize(d);
		panelAux.add(labelRequisicao, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		// This row holds only labels, and the matching fields go into the same columns on the next
		// row.
		cons.gridx++;
		panelAux.add(labelDataRequisicao, cons);
		cons.gridx++;
		panelAux.add(labelHoraRequisicao, cons);
		cons.gridx++;
		panelAux.add(labelDataLog, cons);
		cons.gridx++;
		panelAux.add(labelSituacaoLog, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.gridy++;
		cons.gridx = 0;
		cons.weightx = 0;

		fieldCodigoRequisicao.setMaximumSize(d);
		fieldCodigoRequisicao.setMinimumSize(d);
		fieldCodigoRequisicao.setPreferredSize(d);
		panelAux.add(fieldCodigoRequisicao, cons);
		cons.gridx++;
		// Data requisição is 101 px wide and the next fields are 100 px; d2 is then reused for
		// fieldDataLog and later for fieldDataGuia.
		Dimension d2 = new Dimension(101,20);
		fieldDataRequisicao.setMaximumSize(d2);
		fieldDataRequisicao.setMinimumSize(d2);
		fieldDataRequisicao.setPreferredSize(d2);
		panelAux.add(fieldDataRequisicao, cons);
		cons.gridx++;
		d2 = new Dimension(100,20);
		fieldHoraRequisicao.setMaximumSize(d2);
		fieldHoraRequisicao.setMinimumSize(d2);
		fieldHoraRequisicao.setPreferredSize(d2);
		panelAux.add(fieldHoraRequisicao, cons);
		cons.gridx++;
		fieldDataLog.setMaximumSize(d2);
		fieldDataLog.setMinimumSize(d2);
		fieldDataLog.setPreferredSize(d2);
		panelAux.add(fieldDataLog, cons);
		cons.gridx++;
		Dimension d5 = new Dimension(165,20);
		fieldSituacaoLog.setMaximumSize(d5);
		fieldSituacaoLog.setMinimumSize(d5);
		fieldSituacaoLog.setPreferredSize(d5);
		panelAux.add(fieldSituacaoLog, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;

		cons.gridx = 0;
		cons.gridy++;
		cons.weightx = 0;
		labelPaciente.setMaximumSize(d);
		labelPaciente.setMinimumSize(d);
		labelPaciente.setPreferredSize(d);
		panelAux.add(labelPaciente, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		// Jumps to column 4 so the Cartão SUS label sits above fieldCartaoSus, which goes into
		// column 4 on the next row.
		cons.gridx+=4;
		panelAux.add(labelCartaoSus, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		cons.gridx=0;
		cons.gridy++;
		cons.weightx = 0;
		fieldCodigoPaciente.setMaximumSize(d);
		fieldCodigoPaciente.setMinimumSize(d);
		fieldCodigoPaciente.setPreferredSize(d);
		panelAux.add(fieldCodigoPaciente,cons);
		Dimension d7 = new Dimension(305,20);
		cons.gridx++;
		// The patient name spans columns 1 to 3, which leaves column 4 free for the SUS card
		// number.
		cons.gridwidth=3;
		fieldDescricaoPaciente.setMaximumSize(d7);
		fieldDescricaoPaciente.setMinimumSize(d7);
		fieldDescricaoPaciente.setPreferredSize(d7);
		panelAux.add(fieldDescricaoPaciente, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		cons.gridx=0;
		cons.weightx = 0;
		cons.gridx+=4;
		cons.gridwidth=1;
		fieldCartaoSus.setMaximumSize(d5);
		fieldCartaoSus.setMinimumSize(d5);
		fieldCartaoSus.setPreferredSize(d5);
		panelAux.add(fieldCartaoSus, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		cons.gridx=0;
		cons.weightx = 0;
		cons.gridy++;
		labelConvenio.setMaximumSize(d);
		labelConvenio.setMinimumSize(d);
		labelConvenio.setPreferredSize(d);
		panelAux.add(labelConvenio, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.gridx+=4;
		panelAux.add(labelMatricula, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		cons.gridx=0;
		cons.weightx = 0;
		cons.gridy++;
		fieldCodigoConvenio.setMaximumSize(d);
		fieldCodigoConvenio.setMinimumSize(d);
		fieldCodigoConvenio.setPreferredSize(d);
		panelAux.add(fieldCodigoConvenio, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.gridx++;
		cons.gridwidth=3;
		fieldDescricaoConvenio.setMaximumSize(d7);
		fieldDescricaoConvenio.setMinimumSize(d7);
		fieldDescricaoConvenio.setPreferredSize(d7);
		panelAux.add(fieldDescricaoConvenio, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.gridwidth=1;
		// Column 1 plus the three spanned columns puts fieldMatricula in column 4, under its
		// label.
		cons.gridx+=3;
		fieldMatricula.setMaximumSize(d5);
		fieldMatricula.setMinimumSize(d5);
		fieldMatricula.setPreferredSize(d5);
		panelAux.add(fieldMatricula, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		cons.gridx=0;
		cons.weightx = 0;
		cons.gridy++;
		labelExame.setMaximumSize(d);
		labelExame.setMinimumSize(d);
		labelExame.setPreferredSize(d);
		panelAux.add(labelExame, cons);
		cons.gridx++;
		labelMaterial.setPreferredSize(d);
		panelAux.add(labelMaterial, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		// Column 1 plus three puts the Situação Exame label in column 4, above fieldSituacaoExame.
		cons.gridx+=3;
		panelAux.add(labelSituacaoExame, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.gridx=0;
		cons.gridy++;
		fieldCodigoExame.setMaximumSize(d);
		fieldCodigoExame.setMinimumSize(d);
		fieldCodigoExame.setPreferredSize(d);
		panelAux.add(fieldCodigoExame, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.gridx++;
		cons.gridwidth=3;
		fieldDescricaoMaterial.setMaximumSize(d7);
		fieldDescricaoMaterial.setMinimumSize(d7);
		fieldDescricaoMaterial.setPreferredSize(d7);
		panelAux.add(fieldDescricaoMaterial, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.gridwidth=1;
		cons.gridx+=3;
		fieldSituacaoExame.setMaximumSize(d5);
		fieldSituacaoExame.setMinimumSize(d5);
		fieldSituacaoExame.setPreferredSize(d5);
		panelAux.add(fieldSituacaoExame, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.gridx=0;
		cons.weightx = 0;
		cons.gridy++;
		labelGuia.setMaximumSize(d);
		labelGuia.setMinimumSize(d);
		labelGuia.setPreferredSize(d);
		panelAux.add(labelGuia, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		// The Data Guia label goes in column 2, after the two columns that the guide field spans
		// on the next row.
		cons.gridx+=2;
		panelAux.add(labelDataGuia,cons);
		cons.gridx++;
		panelAux.add(labelAmb, cons);
		cons.gridx++;
		panelAux.add(labelConferencia, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.gridx=0;
		cons.weightx = 0;
		cons.gridy++;
		// The guide field spans columns 0 and 1 at 183 px.
		cons.gridwidth=2;
		Dimension d3 = new Dimension(183,20);
		fieldGuia.setMaximumSize(d3);
		fieldGuia.setMinimumSize(d3);
		fieldGuia.setPreferredSize(d3);
		panelAux.add(fieldGuia,cons);
		cons.gridx+=2;
		fieldDataGuia.setMaximumSize(d2);
		fieldDataGuia.setMinimumSize(d2);
		fieldDataGuia.setPreferredSize(d2);
		panelAux.add(fieldDataGuia, cons);
		Dimension d4 = new Dimension(100,20);
		cons.fill = GridBagConstraints.NONE;
		cons.gridx++;
		fieldAmb.setMaximumSize(d4);
		fieldAmb.setMinimumSize(d4);
		fieldAmb.setPreferredSize(d4);
		panelAux.add(fieldAmb, cons);
		cons.gridx++;
		fieldConferencia.setMaximumSize(d5);
		fieldConferencia.setMinimumSize(d5);
		fieldConferencia.setPreferredSize(d5);
		panelAux.add(fieldConferencia, cons);

		// Right-aligned button strip, placed at the line end of the titled panel under the field
		// grid.
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonCorrigir.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				corrigir();					
			}
		});		
		// Under the G_HOSP protocol the buttons are never added to the panel, although their
		// listeners are still attached.
		if(!isProtocoloGhosp()){
			panelBotoes.add(buttonCorrigir);
			panelBotoes.add(buttonReenviar);
		}

		buttonReenviar.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				reenviar();			
			}
		});


		panelInformacoesPai.add(panelInformacoesDados,BorderLayout.PAGE_START);
		panelInformacoesPai.add(panelBotoes,BorderLayout.LINE_END);
		return panelInformacoesPai;
	}
	/**
	 * Both protocol checks read the configured value from ParametrosGerais again on every call.
	 */
	private boolean isProtocoloGhosp() {
		return ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.G_HOSP;
	}

	private boolean isProtocoloSIGH() {
		return ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH;
	}

	
	/**
	 * Passing false greys out every field, and preencherInformacoes does this before filling.
	 * fieldCartaoSus is switched here through setEditable, while corrigir and desfazerCorrecao
	 * switch it through setEnabled.
	 */
	protected void habilitarDesabilitar(boolean valor) {
		fieldCodigoFilial.setEnabled(valor);
		fieldDescricaoFilial.setEnabled(valor);
		fieldCodigoRequisicao.setEnabled(valor);
		fieldDataRequisicao.setEnabled(valor);
		fieldHoraRequisicao.setEnabled(valor);
		fieldDataLog.setEnabled(valor);
		fieldSituacaoLog.setEnabled(valor);
		fieldCodigoPaciente.setEnabled(valor);
		fieldDescricaoPaciente.setEnabled(valor);
		fieldCartaoSus.setEditable(valor);
		fieldCodigoConvenio.setEnabled(valor);
		fieldDescricaoConvenio.setEnabled(valor);
		fieldMatricula.setEnabled(valor);
		fieldCodigoExame.setEnabled(valor);
		fieldDescricaoMaterial.setEnabled(valor);
		fieldSituacaoExame.setEnabled(valor);
		fieldGuia.setEnabled(valor);
		fieldDataGuia.setEnabled(valor);
		fieldAmb.setEnabled(valor);
		fieldConferencia.setEnabled(valor);
	}


	/**
	 * Copies one result row into a Registro under the keys read later by preencheCampos and
	 * getLogIntegracaoHospital. The "Requisição" key includes the accent and must match there. If
	 * a column read fails, the error is shown and null is returned.
	 */
	public Registro montaDados(ResultSet rs) {	
		Registro registro = new Registro();	
		try {		
			registro.setValor("filial",rs.getString("filial"));
			registro.setValor("descricaofilial",rs.getString("descricaoFilial"));

			registro.setValor("Requisição",rs.getString("requisicao"));
			registro.setValor("log",rs.getString("codigoEih"));
			// Stored as a Boolean, which getLogIntegracaoHospital casts back. The query produces
			// "Sim" only when the log situation is 'I'.
			registro.setValor("exportado","Sim".equalsIgnoreCase(rs.getString("exportado")));
			registro.setValor("xmlLog", rs.getString("xmlIntegracao"));
			
			registro.setValor("dataLog",rs.getString("dataLog"));
			registro.setValor("tipoOperacao",rs.getString("tipoOperacao"));
			registro.setValor("retorno",rs.getString("retorno"));
			registro.setValor("situacaoexame",rs.getString("situacaoExame"));

			registro.setValor("codigoPaciente",rs.getString("codigoPaciente"));
			registro.setValor("nomePaciente",rs.getString("nomePaciente"));
			registro.setValor("codigoConvenio",rs.getString("codigoConvenio"));
			registro.setValor("descricaoConvenio",rs.getString("razaoConvenio"));
			// ResultSet.getInt returns 0 for an SQL NULL, so a missing age is stored as 0.
			registro.setValor("idade",rs.getInt("idadePaciente"));
			registro.setValor("matricula",rs.getString("matricula"));
			registro.setValor("exame",rs.getString("codigoExame"));
			registro.setValor("codigoMaterial",rs.getString("codigoMaterial"));
			registro.setValor("descricaoMaterial",rs.getString("descricaoMaterial"));
			registro.setValor("descricaoExame",rs.getString("descricaoExame"));
			registro.setValor("guia",rs.getString("guia"));
			registro.setValor("dataGuia",rs.getString("dataGuia"));
			registro.setValor("amb",rs.getString("amb"));
			registro.setValor("conferencia",rs.getString("conferencia"));
			registro.setValor("usrconferencia",rs.getString("codigoAssinatura"));

			registro.setValor("dataRequisicao",rs.getString("dataRequisicao"));
			registro.setValor("horaRequisicao",rs.getString("horaRequisicao"));
			registro.setValor("cartaosus",rs.getString("cartaoSus"));
			registro.setValor("situacaoLog",rs.getString("situacaoLog"));
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(parent,e.getMessage(),e.getStackTrace());
			return null;
		}
		return registro;
	}


	/**
	 * Converts stored values to display text and fills every field, so callers must pass a
	 * non-null Registro. Dates stored as yyyy-MM-dd become dd/MM/yyyy, and times stored as
	 * HH:mm:ss become HH:mm.
	 */
	private void preencheCampos(Registro registro) {
		String dataRequisicao = getFormatData(registro.getString("dataRequisicao"), true, "dd/MM/yyyy");
		String horaRequisicao = getFormatHora(registro.getString("horaRequisicao"), true, "HH:mm");
		String dataLog = getFormatData(registro.getString("dataLog"), true, "dd/MM/yyyy");
		// Tipos.tipoSituacaoExame turns the stored exam code into the text that trataLogRetorno
		// later compares against the constants.
		String situacaoExame = Tipos.tipoSituacaoExame(registro.getString("situacaoexame"));
		// Only the code "I", in either case, shows as "Integrado"; any other code shows as "Erro".
		String situacaoLog = registro.getString("situacaoLog").equalsIgnoreCase("I") ? "Integrado" : "Erro";
		String dataGuia = getFormatData(registro.getString("dataGuia"), true, "dd/MM/yyyy");
		
		String retorno = registro.getString("retorno");
		registro.getString("xmlLog");
		
		String convenio = registro.getString("codigoConvenio");
		String guia = registro.getString("guia");
		String requisicao = registro.getString("Requisição");
		String exame = registro.getString("exame");
		fieldCodigoFilial.setText(registro.getString("filial"));
		fieldDescricaoFilial.setText(registro.getString("descricaofilial"));
		fieldCodigoRequisicao.setText(registro.getString("Requisição"));		

		fieldDataRequisicao.setText(dataRequisicao);
		fieldHoraRequisicao.setText(horaRequisicao);
		fieldDataLog.setText(dataLog);
		fieldSituacaoLog.setText(situacaoLog);
		fieldCodigoPaciente.setText(registro.getString("codigoPaciente"));
		fieldDescricaoPaciente.setText(registro.getString("nomePaciente"));
		fieldCartaoSus.setText(registro.getString("cartaosus"));
		fieldCodigoConvenio.setText(registro.getString("codigoConvenio"));
		fieldDescricaoConvenio.setText(registro.getString("descricaoConvenio"));
		fieldMatricula.setText(registro.getString("matricula"));
		fieldCodigoExame.setText(registro.getString("exame"));
		fieldDescricaoMaterial.setText(registro.getString("descricaoMaterial"));
		fieldSituacaoExame.setText(situacaoExame);
		fieldGuia.setText(registro.getString("guia"));
		fieldDataGuia.setText(dataGuia);
		fieldAmb.setText(registro.getString("amb"));
		fieldConferencia.setText(registro.getString("conferencia"));	
		// Passes the return text and the keys of the entry to panelRetorno. The color update runs
		// after this because it reads the text just placed in fieldSituacaoExame.
		panelRetorno.preencherCampos(retorno, exame, requisicao, convenio, guia);
		trataLogRetorno();
	}

	private void trataLogRetorno() {
		// Sets the foreground and the disabled text color together, because the field is disabled
		// after a load and a disabled text field draws its text with the disabled color.
		Color color = fieldSituacaoExame.getDisabledTextColor();
		if(fieldSituacaoExame.getText().equalsIgnoreCase(ENVIADO)){
			color = new Color(0,100,0);
		}else if(fieldSituacaoExame.getText().equalsIgnoreCase(REJEITADO)){
			color = Color.RED;
		}else if(fieldSituacaoExame.getText().equalsIgnoreCase(NAO_CONFIGURADO)){
			color = new Color(218,165,32);
		} else {
			color = new Color(184,207,229);
		}
		fieldSituacaoExame.setForeground(color);
		fieldSituacaoExame.setDisabledTextColor(color);
		Color[] cores = Tipos.getCorSituacaoExame(Tipos.getCodigoSituacaoExame(fieldSituacaoExame.getText()));
		fieldSituacaoExame.setDisabledTextColor(cores[0]);
		fieldSituacaoExame.setForeground(cores[0]);
	}

	/**
	 * With formatoGravacao true the input is yyyy-MM-dd, optionally followed by a space and a
	 * time, which is cut off; otherwise the input is dd/MM/yyyy. The month is reduced by one
	 * because Calendar months count from zero, so a stored month of 05 is set as 4 and printed as
	 * 05 again. Empty text gives an empty string, and text without the expected separators throws
	 * from parseInt or from the array index.
	 */
	private String getFormatData(String data,boolean formatoGravacao,String formato) {
		String[] dataTotal;
		Calendar ca = Calendar.getInstance();
		if(!Funcoes.textoVazio(data)){
			if(formatoGravacao){
				if(data.contains(" ")){
					data = data.substring(0,data.indexOf(" "));
				}
				dataTotal = data.split("-");
				ca.set(Integer.parseInt(dataTotal[0]), Integer.parseInt(dataTotal[1])-1, Integer.parseInt(dataTotal[2]));
				data = Funcoes.formataData(formato, ca.getTime());
			}else{
				dataTotal = data.split("/");
				ca.set(Integer.parseInt(dataTotal[2]), Integer.parseInt(dataTotal[1])-1, Integer.parseInt(dataTotal[0]));
				data = Funcoes.formataData(formato, ca.getTime());
			}
			return data;
		}
		return "";		
	}
	/**
	 * In the stored format the text must have hours, minutes and seconds separated by colons, and
	 * anything after a space is dropped first. For "14:30:00" the calendar gets hour 14, minute 30
	 * and second 0, and the pattern HH:mm yields "14:30".
	 */
	private String getFormatHora(String data,boolean formatoGravacao,String formato) {
		String[] dataTotal;
		Calendar ca = Calendar.getInstance();
		if(!Funcoes.textoVazio(data)){
			if(formatoGravacao){
				if(data.contains(" ")){
					data = data.substring(0,data.indexOf(" "));
				}
				dataTotal = data.split(":");
				ca.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dataTotal[0]));
				ca.set(Calendar.MINUTE, Integer.parseInt(dataTotal[1]));
				ca.set(Calendar.SECOND, Integer.parseInt(dataTotal[2]));
				data = Funcoes.formataData(formato, ca.getTime());
			}else{
				dataTotal = data.split("/");
				ca.set(Integer.parseInt(dataTotal[2]), Integer.parseInt(dataTotal[1])-1, Integer.parseInt(dataTotal[0]));
				data = Funcoes.formataData(formato, ca.getTime());
			}
			return data;
		}
		return "";		
	}
	/**
	 * Both codes are parsed as long before they are appended, so only numeric values enter the SQL
	 * text. If either code is null or not a number, the error is shown and the method returns an
	 * empty string.
	 */
	private String getSqlConsulta(String codigoDaFilial, String codigoDoLog) {
		StringBuilder bui = new StringBuilder();
		try {
			long numeroDoLog = Long.parseLong(codigoDoLog.trim());
			long numeroDaFilial = Long.parseLong(codigoDaFilial.trim());
			bui.append("select log.lei_codigo as codigo, log.fil_codigo as filial, fil.fil_descricao as descricaoFilial, eih.req_codigo as requisicao, exa.exa_descricao as descricaoExame, eih_tipooperacao as tipoOperacao, ");
			bui.append("req.req_data as dataRequisicao, req.req_hora as horaRequisicao, log.lei_datahora as dataLog, log.lei_situacao as situacaoLog, usr_codassina as codigoAssinatura, ");
			bui.append("pa.pac_codigo as codigoPaciente, pa.pac_nome as nomePaciente, req.req_cartaosus as cartaoSus, con.con_codigo as codigoConvenio, log.eih_codigo as codigoEih, ");
			bui.append("con.con_razao as razaoConvenio, req.req_matricula as matricula, eih.exa_codigo as codigoExame, mco.mco_descricao as descricaoMaterial, ");
			// Uses the exam's own guide number unless it is null or blank, and falls back to the
			// requisition's guide in that case.
			bui.append("exr.exr_situacao as situacaoExame, COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guia, req.req_dataguia as dataGuia, dtp.dtp_codamb as amb, ");
			bui.append("exr_dataassina as conferencia, log.lei_retorno as retorno, case log.lei_situacao when 'I' then 'Sim' else 'Não' end as exportado, eih.eih_operacao as xmlIntegracao, ");
			bui.append("pa.pac_idade as idadePaciente,exr.mco_codigo as codigoMaterial, mco.mco_abreviatura as abreviaturaMaterial ");
			// Every join is a left join from the log table, so a log row is returned even when its
			// requisition, exam or related records are missing, and their columns come back null.
			bui.append("from logexportaintegracaohospital log ");
			bui.append("left join exportaintegracaohospital eih on log.eih_codigo = eih.eih_codigo ");
			bui.append("left join filiais_postocoleta fil on eih.fil_codigo = fil.fil_codigo ");
			bui.append("left join requisicao req on req.fil_codigo = eih.fil_codigo and req.req_codigo = eih.req_codigo ");
			bui.append("left join examerequisicao exr on eih.fil_codigo = exr.fil_codigo and exr.req_codigo = req.req_codigo and eih.exa_codigo = exr.exa_codigo ");
			bui.append("left join exames exa on fil.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
			bui.append("left join materialcoleta mco on eih.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
			bui.append("left join paciente pa on pa.fil_codigo = eih.fil_codigo and pa.pac_codigo = req.pac_codigo ");
			bui.append("left join convenios con on con.fil_codigo = eih.fil_codigo and con.con_codigo = req.con_codigo ");
			bui.append("left join detalhetabelapreco dtp  on exr.fil_codigo = dtp.fil_codigo  and exr.exa_codigo = dtp.exa_codigo ");
			bui.append("and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
			bui.append("left join exames e on exr.fil_codigo = e.fil_codigo  and exr.exa_codigo = e.exa_codigo ");
			// A log with no matching requisition gives a null req_excluida and also passes this
			// filter; only requisitions marked as excluded are dropped.
			bui.append("where (req.req_excluida is null or req.req_excluida = false) ");
			bui.append("and log.eih_codigo = ").append(numeroDoLog);
			bui.append(" and log.fil_codigo = ").append(numeroDaFilial);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(parent,e.getMessage(),e.getStackTrace());
		}
		return bui.toString();
	}
	/**
	 * Disables the form, runs the query and fills the fields from each row in turn, so with
	 * several rows the last one stays shown and stored. registroSelecionado is overwritten even
	 * when montaDados returns null, which leaves earlier values on screen while corrigir and
	 * reenviar stop acting. When Conexao.getStatement returns null nothing is loaded.
	 */
	protected void preencherInformacoes(String codigoDaFilial, String codigoDoLog) {
		ResultSet rs;
		Statement st = Conexao.getStatement();
		try {
			habilitarDesabilitar(false);
			if(st!=null){
				rs = Conexao.executeQuery(st, getSqlConsulta(codigoDaFilial,codigoDoLog));						
				while(rs.next()){
					Registro registro =null;				
					registro = montaDados(rs);	
					registroSelecionado = registro;
					if(registro!=null){
						preencheCampos(registro);
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(parent,e.getMessage(),e.getStackTrace());
		}	
	}

	/**
	 * Builds a parenthesized OR of equality tests. For campo "x", values {"1","2"} and aspas true
	 * the result is (x = '1' or x = '2'). A null field, a null array or an empty array gives "".
	 */
	private String getExpressao(String campo,String valores[],boolean aspas) {
		if(campo==null||valores==null||valores.length<=0){
			return "";
		}
		StringBuilder buf = new StringBuilder("(");
		for (int i = 0; i < valores.length; i++) {
			if(i>0){
				buf.append(" or ");
			}
			buf.append(campo);
			buf.append(" = ");
			if(aspas) buf.append('\'');
			buf.append(valores[i]);
			if(aspas) buf.append('\'');
		}
		return buf.append(")").toString();
	}


	/**
	 * Appends exp followed by a space, with an "and " prefix when the builder already has content,
	 * so repeated calls join the conditions with and. A null or empty exp leaves the builder
	 * unchanged.
	 */
	private void addExpressao(StringBuilder bui, String exp) {
		if(exp!=null&&exp.length()>0){
			if(bui.length()>0){
				bui.append("and ");
			}
			bui.append(exp);
			bui.append(' ');
		}

	}

	/**
	 * The button text decides the step. On "Corrigir" the four correctable fields are enabled and
	 * the button becomes "Salvar". On "Salvar" the edits are saved, and the fields are disabled
	 * and the label restored only when salvarCorrecao returns true; otherwise the form stays in
	 * edit mode so the input can be fixed. Exceptions, such as the empty Data Guia check, appear
	 * as an error message.
	 */
	protected void corrigir() {
		if(registroSelecionado!=null){
			if(!buttonCorrigir.getText().equalsIgnoreCase("Corrigir")){
				try {	
					if(salvarCorrecao()){
						fieldCartaoSus.setEnabled(false);
						fieldMatricula.setEnabled(false);
						fieldGuia.setEnabled(false);
						fieldDataGuia.setEnabled(false);
						buttonCorrigir.setText("Corrigir");
					}
				}catch(Exception e){
					Funcoes.mensagem(parent, e.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
			}else{
				fieldCartaoSus.setEnabled(true);
				fieldMatricula.setEnabled(true);
				fieldGuia.setEnabled(true);
				fieldDataGuia.setEnabled(true);
				buttonCorrigir.setText("Salvar");	
			}
		}
	}

	/**
	 * Data Guia is required: empty text throws, and a value that Funcoes.verificaData rejects
	 * returns false without saving. The shown dd/MM/yyyy date is converted to yyyy-MM-dd, while
	 * guide, matricula, requisition and filial go to RequisicaoService as typed. Errors from the
	 * service are shown and give false.
	 */
	private boolean salvarCorrecao() throws Exception {
		String dataGuia = fieldDataGuia.getText() == null ? "" : fieldDataGuia.getText();
		String guia;
		String matricula;
		String codigoRequisicao;
		String codigoFilial;
		if(Funcoes.textoVazio(dataGuia)){
			throw new Exception("Campo Data Guia deve ser informado.");
		}else if(!Funcoes.verificaData(dataGuia)){
			return false;
		}
		dataGuia = getFormatData(fieldDataGuia.getText(), false, "yyyy-MM-dd");
		guia = fieldGuia.getText();
		matricula = fieldMatricula.getText() == null ? "" : fieldMatricula.getText();
		codigoRequisicao = fieldCodigoRequisicao.getText() == null ? "" : fieldCodigoRequisicao.getText();
		codigoFilial = fieldCodigoFilial.getText() == null ? "" : fieldCodigoFilial.getText();
		try {						
			try {
				requisicaoService.corrigirInformacoesDaIntegracaoHospital(codigoFilial, dataGuia, guia, matricula, codigoRequisicao);
				return true;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(parent,e.getMessage(),e.getStackTrace());
			}		

		} catch (Throwable e) {
		}
		return false;
	}
	
	/**
	 * Rebuilds a LogExportaIntegracaoHospital from the keys that montaDados stored. The log code
	 * must be numeric or Long.parseLong throws, and "exportado" must hold a Boolean, as montaDados
	 * stores it.
	 */
	private LogExportaIntegracaoHospital getLogIntegracaoHospital(Registro reg) {
		String codigoFilial = (String) reg.getValor("filial");
		String codigoLog = (String) reg.getValor("log");
		String codigoRequisicao = (String) reg.getValor("Requisição");
		String codigoExame = (String) reg.getValor("exame");
		String codigoMaterial = (String) reg.getValor("codigoMaterial");
		boolean exportado = (Boolean) reg.getValor("exportado");
	
		LogExportaIntegracaoHospital log = new LogExportaIntegracaoHospital();
		log.setCodigo(Long.parseLong(codigoLog));
		log.setExame(codigoExame);
		log.setExportado(exportado);
		log.setFilial(codigoFilial);
		log.setMaterial(codigoMaterial);
		log.setRequisicao(codigoRequisicao);
		return log;
	}
	/**
	 * Does nothing when no entry is loaded. Errors while building the log object are shown against
	 * this panel.
	 */
	protected void reenviar() {
		
		if(registroSelecionado!=null){		
			DadosErrosIntegracaoHospital erros =null;
			try {
				LogExportaIntegracaoHospital log =getLogIntegracaoHospital(registroSelecionado);
				reenviarHospital(log,erros);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * Under SIGH the existing log row is updated through
	 * IntegracaoHospitalSigh.atualizarLogHospital with the code "P". Under the other protocols a
	 * new integration record of type "R" is inserted, described by name and value pairs for
	 * filial, requisition, exam and material.
	 */
	private void reenviarHospital(LogExportaIntegracaoHospital log, DadosErrosIntegracaoHospital erros) {
		try {
			if (isProtocoloSIGH()) {
				IntegracaoHospitalSigh.atualizarLogHospital(String.valueOf(log.getFilial()),
						String.valueOf(log.getCodigo()), null, "P");
			} else {
				// Leaves edit mode and reloads the fields from registroSelecionado before the
				// insert reads filial, requisition and exam from them.
				desfazerCorrecao();
				IntegracaoHospitalSigh.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(),
						fieldCodigoFilial.getText(), "R", "filial", fieldCodigoFilial.getText(), "codReq",
						fieldCodigoRequisicao.getText(), "codExa",
						String.valueOf(fieldCodigoExame.getText()), "codMat", String.valueOf(log.getMaterial()));
			}																		

		} catch (Exception e) {

			ErrorLogger.mostraMensagem(parent, e.getMessage(), e.getStackTrace());

		}
	}
	
	/**
	 * Acts only in edit mode. It disables the four fields, restores the button label and refills
	 * every field from registroSelecionado, which discards any typed changes.
	 */
	protected void desfazerCorrecao() {	
		if(buttonCorrigir.getText().equalsIgnoreCase("Salvar")){
			fieldCartaoSus.setEnabled(false);
			fieldMatricula.setEnabled(false);
			fieldGuia.setEnabled(false);
			fieldDataGuia.setEnabled(false);
			buttonCorrigir.setText("Corrigir");		
			preencheCampos(registroSelecionado);
		}
	}

	/**
	 * The cast requires the factory to build an IntegracaoHospitalSigh for the configured
	 * protocol. The object is created on each call from the protocol, the local "xmlHospital"
	 * parameter and the list of integrated filiais.
	 */
	private boolean isCobrancaPacienteSigh(Statement st,String fil_codigo,String con_codigo) throws Exception {
		IntegracaoHospitalSigh integracaoSig =(IntegracaoHospitalSigh) FabricaIntegracaoHospital.novaIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), ParametrosLocais.getParametro("xmlHospital"), ParametrosGerais.getFiliaisIntegracaoHospital());
		return integracaoSig.getCobrancaContaPaciente(st,fil_codigo,con_codigo);
	}

	public void limpar() {
		// Must run before the fields and registroSelecionado are cleared, since
		// desfazerCorrecao may reload the fields from it.
		desfazerCorrecao();
		fieldCodigoFilial.clear();
		fieldDescricaoFilial.clear();
		fieldCodigoRequisicao.clear();
		fieldDataRequisicao.clear();
		fieldHoraRequisicao.clear();
		fieldDataLog.clear();
		fieldSituacaoLog.clear();
		fieldCodigoPaciente.clear();
		fieldDescricaoPaciente.clear();
		fieldCartaoSus.clear();
		fieldCodigoConvenio.clear();
		fieldDescricaoConvenio.clear();
		fieldMatricula.clear();
		fieldCodigoExame.clear();
		fieldDescricaoMaterial.clear();
		fieldSituacaoExame.clear();
		fieldGuia.clear();
		fieldDataGuia.clear();
		fieldAmb.clear();
		fieldConferencia.clear();
		// panelRetorno is cleared along with the form. registroSelecionado is dropped last, so
		// corrigir and reenviar do nothing until the next load.
		panelRetorno.limpar();
		registroSelecionado = null;
	}
}
