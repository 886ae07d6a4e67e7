/*
 * Records a contact with a patient through a dialog with date, time, reason, reminder interval and
 * observation, and stores it in historicoregistrocontato. The constructors build the layout and
 * load the contact reasons for Variaveis.filialPadrao into a list and into the reason combo. The
 * caller sets the branch, requisition, patient code and patient name before the user clicks
 * Salvar, because the insert and the reminder text read them. On Salvar, validaCampos gates
 * salvarRegistroContato, which inserts the row and then calls criarLembrete when an interval was
 * chosen; calculaDataLembrete sets the appointment time.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.configuracao.UsuarioCompromissoBean;
import evtevex.model.dao.cadastro.auxiliares.UsuarioCompromissoDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.configuracao.UsuarioCompromissoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class RegistroContato extends AbstractDialogoOKCancelar{
    
    /**
	 * Estrutura básica para janela de Registro de Contato
	 */
	
	private JPanel panelRegistro = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("")),
				   panelBotoes = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder(""));
	private JLabel labelData = new JLabel("Data:"),
				   labelHora = new JLabel("Hora:"),
				   labelLembrete = new JLabel("Lembrete:"),
				   labelMotivo = new JLabel("Motivo:"),
				   labelObservacao = new JLabel("Observa\u00e7\u00e3o:");
	private JButton buttonBuscaData = new JButton();
	/**
	 * Holds only the reason descriptions; the chosen reason is found again by comparing this text,
	 * ignoring case, with each entry of detalhesMotivoContato.
	 */
	private final JComboBox comboMotivo = new JComboBox<>();
	/**
	 * Its item labels are matched as text by calculaHorasDataLembrete and passed to
	 * Tipos.getTipoLembrete, so a renamed item must be renamed in both places.
	 */
	private final JComboBox comboLembrete = new JComboBox<>();
	private JTextArea observacoes = new JTextArea(new TTextAreaDocument(999));
	private TTextField textData = new TTextField(10,TTextField.DATA),
					   textHora = new TTextField(5, TTextField.HORA);
	private String codigoRequisicao, codigoFilial, codigoPaciente, nomePaciente;
	/**
	 * Filled once during construction in mct_codigo order, which is also the order of the reason
	 * combo.
	 */
	List<DetalhesMotivoContato> detalhesMotivoContato = new ArrayList<DetalhesMotivoContato>();
	/**
	 * acaoSalvar turns true only after the insert runs without error; manterTela is the visibility
	 * given to the dialog after a validated Salvar.
	 */
	private Boolean acaoSalvar = false, manterTela = false;
	
	/**
	 * Chooses the constructor from the parent's runtime type; any other object, including null,
	 * yields null.
	 */
	public static RegistroContato novaInstancia(Object pai) { 
        if (pai instanceof Dialog){			
            return new RegistroContato((Dialog) pai);
        }else if (pai instanceof Frame){			
            return new RegistroContato((Frame) pai);
        }
        return null; 
    } 
	
	/**
	 * Builds the layout, loads reasons from the database, then centres on the parent; a failed
	 * query is reported and leaves the reason combo empty rather than stopping construction.
	 */
	public RegistroContato(Dialog pai){
		super(pai, "Registro de Contato");
		montaTela();
		carregaMotivoContato();
		setLocationRelativeTo(pai);
	}
	
	public RegistroContato(Frame pai){
		super(pai, "Registro de Contato");
		montaTela();
		carregaMotivoContato();
		setLocationRelativeTo(pai);
	}
	
	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public void setCodigoRequisicao(String codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}

	public String getCodigoPaciente() {
		return codigoPaciente;
	}

	public void setCodigoPaciente(String codigoPaciente) {
		this.codigoPaciente = codigoPaciente;
	}
	
	public Boolean getAcaoSalvar() {
		return acaoSalvar;
	}
	
	public String getNomePaciente() {
		return nomePaciente;
	}

	public void setNomePaciente(String nomePaciente) {
		this.nomePaciente = nomePaciente;
	}
	

	private void montaTela(){
		setSize(new Dimension(370, 495));
		buttonOK.setText("Salvar");
		
		GridBagConstraints c = new GridBagConstraints();
		// One Date feeds both the date and the time fields, so they start at the same moment.
		Date data = new Date();
		
		// Data
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.insets = new Insets(0,0,0,15);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		labelData.setLabelFor(textData);
		panelRegistro.add(labelData, c);
		
		c.gridx++;
		c.insets = new Insets(0,15,0,0);
		c.anchor = GridBagConstraints.WEST;
		textData.setPreferredSize(new Dimension(100, 20));
		textData.setMinimumSize(new Dimension(100, 20));
		textData.setText(Funcoes.formataData(data));
		panelRegistro.add(textData, c);	
		
		// The search button stays in the date field's grid cell, and the 115-pixel left inset
		// pushes it past the 100-pixel field so the two sit side by side.
		c.insets = new Insets(0,115,0,0);		
		buttonBuscaData.setPreferredSize(new Dimension(20, 20));
		buttonBuscaData.setMinimumSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonBuscaData);
		buttonBuscaData.setFocusable(false);
		panelRegistro.add(buttonBuscaData, c);
		
			
		// Hora
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(0,0,0,0);
		labelHora.setLabelFor(textHora);
		panelRegistro.add(labelHora, c);
		
		c.gridx++;
		c.insets = new Insets(0,15,0,0);
		textHora.setPreferredSize(new Dimension(70, 20));
		textHora.setMinimumSize(new Dimension(70, 20));
		textHora.setText(Funcoes.formataHora(data, false));
		panelRegistro.add(textHora, c);
		
		// Motivo
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(0,0,0,0);
		panelRegistro.add(labelMotivo, c);
		
		c.gridx++;
		c.insets = new Insets(0,15,0,0);
		c.fill = GridBagConstraints.HORIZONTAL;
		comboMotivo.setPreferredSize(new Dimension(200, 20));
		comboMotivo.setMinimumSize(new Dimension(200, 20));
		panelRegistro.add(comboMotivo, c);		
		
		// Lembrete
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(0,0,0,0);
		panelRegistro.add(labelLembrete, c);
		
		c.gridx++;
		c.insets = new Insets(0,15,0,0);
		c.fill = GridBagConstraints.HORIZONTAL;
		comboLembrete.setPreferredSize(new Dimension(200, 20));
		comboLembrete.setMinimumSize(new Dimension(200, 20));
		panelRegistro.add(comboLembrete, c);
		
		// The first item is the "no reminder" choice and is the combo's default selection; the
		// rest run from minutes up to one day.
		comboLembrete.addItem("N\u00e3o lembrar");
		comboLembrete.addItem("10 minutos");
		comboLembrete.addItem("15 minutos");
		comboLembrete.addItem("20 minutos");
		comboLembrete.addItem("30 minutos");
		comboLembrete.addItem("60 minutos");
		comboLembrete.addItem("2 horas");
		comboLembrete.addItem("4 horas");
		comboLembrete.addItem("6 horas");
		comboLembrete.addItem("8 horas");
		comboLembrete.addItem("10 horas");
		comboLembrete.addItem("12 horas");
		comboLembrete.addItem("14 horas");
		comboLembrete.addItem("16 horas");
		comboLembrete.addItem("18 horas");
		comboLembrete.addItem("20 horas");
		comboLembrete.addItem("22 horas");
		comboLembrete.addItem("1 dia");
		
		// Observacoes
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(0,0,0,0);
		panelRegistro.add(labelObservacao, c);

		c.gridy++;
		c.gridx = 0;
		// The observation area spans both columns below the labels; it is the last component
		// added, so gridwidth is not reset afterwards.
		c.gridwidth = 2;
		c.insets = new Insets(0,0,0,0);
		observacoes.setPreferredSize(new Dimension(350, 310));
		observacoes.setMinimumSize(new Dimension(350, 300));
		observacoes.setLineWrap(true);
		observacoes.setWrapStyleWord(true);
		ScreenUtil.setBorda(new Component[]{ observacoes }, new TitledBorder(""));
		panelRegistro.add(observacoes, c);
		
		
		// Salvar
		c = new GridBagConstraints();
		
		c.gridy = 0;
		c.gridx = 2;
		// The larger weight lets the OK column take the spare width, and with the EAST anchor both
		// buttons end up against the right edge.
		c.weightx = 3.0;
		c.insets = new Insets(0,2,0,2);
		c.anchor = GridBagConstraints.EAST;
		panelBotoes.add(buttonOK, c);	
		
		c.gridx++;
		c.weightx = 0.0;
		panelBotoes.add(buttonCancelar, c);	
		
		panelBotoes.setPreferredSize(new Dimension(350, 40));
		
		buttonBuscaData.addActionListener(this);
		// F2 in the date field opens the same date picker as the button by clicking it, which goes
		// through actionPerformed.
		textData.addKeyListener(new KeyAdapter(){
        	public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2){
					buttonBuscaData.doClick();
				}
			}
        });
		
		getContentPane().add(panelRegistro, BorderLayout.CENTER);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);
		
		buttonCancelar.addActionListener(new ActionListener()	{
		      public void actionPerformed(ActionEvent event)	{
		    	  RegistroContato.this.dispose();
		      }
		}); 
		// manterTela is never set to true in this class, so the dialog hides once validation
		// passes; the caller reads getAcaoSalvar to learn whether the insert took place.
		buttonOK.addActionListener(new ActionListener()	{
		      public void actionPerformed(ActionEvent event)	{
		    	  if (validaCampos()) {
		    		  salvarRegistroContato();
		    		  RegistroContato.this.setVisible(manterTela);
		    	  }
		      }
		});

	}
	
	/**
	 * Only buttonBuscaData is registered with this listener; the picker writes the chosen date
	 * into textData.
	 */
	public void actionPerformed(ActionEvent e){
	    Object o = e.getSource();
	    
	    if ( o == buttonBuscaData )	{
	      Funcoes.mostraData(textData, buttonBuscaData, (JPanel) getContentPane(), true);
	    }
	}
	
	private void carregaMotivoContato() {
		StringBuilder bui = new StringBuilder();
		// Reasons are filtered by the default branch, not by the branch set through
		// setCodigoFilial.
		bui.append(" SELECT mct_codigo, mct_descricao, mct_exigeobservacao FROM motivocontato WHERE fil_codigo = ")
		.append(Variaveis.filialPadrao);
		bui.append(" ORDER BY mct_codigo ");
		
		Statement st = Conexao.getStatement();
		ResultSet rs;
		try {
			rs = Conexao.executeQuery(st, bui.toString());
			
			while (rs.next()) {
				detalhesMotivoContato.add( new DetalhesMotivoContato(rs.getInt("mct_codigo"), rs.getString("mct_descricao"), rs.getBoolean("mct_exigeobservacao"))); 
			}
			rs.close();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
		// The combo is filled after the finally block, so reasons read before a failure still
		// appear.
		detalhesMotivoContato.forEach(value -> comboMotivo.addItem(value.getDescricaoMotivoContato()));		
	}

	private void salvarRegistroContato() {
		// Matches the selected description against the loaded reasons; with duplicate descriptions
		// findAny may return any of them.
		Optional<DetalhesMotivoContato> optional = detalhesMotivoContato.stream()
				.filter( detalhe ->  detalhe.getDescricaoMotivoContato().equalsIgnoreCase(comboMotivo.getSelectedItem().toString())).findAny();
		
		String sequencia = "";
		StringBuilder bui = new StringBuilder();
		Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
		try {
			// The new hrc_codigo comes from the sequence of historicoregistrocontato for the
			// dialog's branch, read on its own statement.
			sequencia = DBUtil.getSequencia(st, "historicoregistrocontato", getCodigoFilial());
			bui.append("insert into\thistoricoregistrocontato(");
			bui.append("fil_codigo, hrc_codigo, hrc_datahoracadastro, usr_codigo, req_codigo, pac_codigo, hrc_datacontato, hrc_horacontato, hrc_observacao, hrc_lembrete, mct_codigo, hrc_filial) values(");
			bui.append(getCodigoFilial()).append(", ");
			bui.append(sequencia).append(", '");
			// hrc_datahoracadastro is the current moment; the contact date and time below come
			// from the fields.
			bui.append(Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())).append("', '");
			bui.append(Variaveis.login).append("', ");
			bui.append(getCodigoRequisicao()).append(", ");
			bui.append(getCodigoPaciente()).append(", '");
			bui.append(Funcoes.formataData("yyyy-MM-dd", textData.getData())).append("', '");
			bui.append(textHora.getText()).append("', ");
			// The observation goes through StringUtil.textoDBEscape and is appended with no quotes
			// of its own.
			bui.append(StringUtil.textoDBEscape(observacoes.getText())).append(" , '");
			bui.append(Tipos.getTipoLembrete(comboLembrete.getSelectedItem().toString())).append("', ");
			bui.append(optional.get().getCodigoMotivoContato());
			// hrc_filial is 'N' only when the integration type is "M"; any other type stores 'F'.
			if (!ParametrosGerais.getTipoIntegracao().equals("M")) {
				bui.append(", 'F'");
			} else {
				bui.append(", 'N'");
			}
			bui.append(")");
				
			try {
				// The inner try keeps a failed insert from setting acaoSalvar or creating a
				// reminder; errors from the reminder step are reported here too.
				Conexao.executeUpdate(getCodigoFilial(), st2, bui.toString(), false);
				Conexao.arquivaSQL();
				acaoSalvar = true;
				manterTela = false;
				// Compares mapped values, so any label that maps to the same value as the "no
				// reminder" label also skips the reminder.
				if(!Tipos.getTipoLembrete(comboLembrete.getSelectedItem().toString()).equals(Tipos.getTipoLembrete("N\u00e3o lembrar"))){
					criarLembrete();
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}
	}
	
	/**
	 * Checks run in this order: empty reason list, observation required by the reason, unreadable
	 * date, invalid time; the last two return false without a message from this method.
	 */
	private boolean validaCampos() {
		Optional<DetalhesMotivoContato> optional = detalhesMotivoContato.stream()
				.filter( detalhe ->  detalhe.getDescricaoMotivoContato().equalsIgnoreCase(comboMotivo.getSelectedItem().toString())).findAny();
		
		if (comboMotivo.getItemCount() <= 0) {
			Funcoes.mensagem(this, "Motivo vazio", Funcoes.MENSAGEM_COMUM);
			return false;
		}
		Boolean motivoContatoExigeObservacao = optional.get().getExigeObservacao();
		if (motivoContatoExigeObservacao && (Funcoes.textoVazio(observacoes.getText()))) {
			Funcoes.mensagem(this, "Para o Motivo selecionado \u00e9 obrigat\u00f3rio o preenchimento da Observa\u00e7\u00e3o", Funcoes.MENSAGEM_COMUM);
			return false;
		}
		
		Date data = textData.getData();
		if (data == null) {
			return false;
		}
		
		if (!Funcoes.verificaHora(textHora.getText())) {
			return false;
		}
		return true;
	}

	private void criarLembrete() throws SQLException {
		
		// An empty sequence means the lookup failed and was already reported, so no appointment is
		// created.
		String sequenciaCompromisso = getSequencia();
		if(Funcoes.textoVazio(sequenciaCompromisso)) {
			return;
		}
		// Joins the raw field texts, so calculaDataLembrete must parse them with the fields'
		// display pattern "dd/MM/yyyy HH:mm".
		String data = textData.getText() + " " + textHora.getText();
		
		UsuarioCompromissoBean usrCompromissoBean = new UsuarioCompromissoBean();
		UsuarioVO usuarioVo = new UsuarioVO();
		FilialVO filialVo = new FilialVO();
		// Integer.valueOf throws if the branch code is not numeric; salvarRegistroContato's inner
		// catch reports it.
		filialVo.setCodigo(Integer.valueOf(getCodigoFilial()));
		
		usuarioVo.setFilial(filialVo);
		usuarioVo.setCodigo(Variaveis.login);
		usrCompromissoBean.setUsuario(usuarioVo);
		usrCompromissoBean.setCodigo(Integer.valueOf(sequenciaCompromisso));
		usrCompromissoBean.setDataHora(calculaDataLembrete(data));
		usrCompromissoBean.setDuracao(10);
		usrCompromissoBean.setTitulo("Ligar para paciente: " + getNomePaciente());
		// The requisition line appears in the subject only when a requisition code was set.
		String requisicao = (getCodigoRequisicao() == null) ? "" : "\nRequisi\u00e7\u00e3o: " + getCodigoRequisicao(); 
		usrCompromissoBean.setAssunto(new StringBuilder("Paciente: ").append(getNomePaciente()).append(requisicao).append("\n").append(observacoes.getText()).toString());
		usrCompromissoBean.setTempoLembrete(1);
		usrCompromissoBean.setLembrado(false);
		
		try {
			new UsuarioCompromissoService().insert(usrCompromissoBean, null, getCodigoFilial(), null);
			Conexao.arquivaSQL();
		} catch (Exception e) {
			// On failure the pending SQL is discarded with anulaSQL instead of being archived, and
			// the error is shown.
			Conexao.anulaSQL();
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		
	}

	/**
	 * Returns "" when the lookup fails, after reporting the error; criarLembrete relies on that.
	 */
	private String getSequencia() {
		Statement st = Conexao.getStatement();
		String sequenciaCompromisso = "";
		try {
			sequenciaCompromisso = UsuarioCompromissoDao.getSequenciaCompromisso(st, "usuariocompromisso");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
		return sequenciaCompromisso;
	}

	/**
	 * Hour and day choices win: calculaHorasDataLembrete gives their hours; otherwise the value
	 * from Tipos.getTipoLembrete is parsed as minutes. Example: a contact at 14:30 with "2 horas"
	 * gives 16:30 on the same day, and "1 dia" gives 14:30 on the next day, both written as
	 * yyyy-MM-dd HH:mm.
	 */
	private String calculaDataLembrete(String dataContato) {
		String dataCalculada = "";
		String tempoLembrete = Tipos.getTipoLembrete(comboLembrete.getSelectedItem().toString());

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(Funcoes.stringToDate("dd/MM/yyyy HH:mm", dataContato));
		
		SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// Calcula a data/hora do lembrete
		Integer valorHorasDataLembrete = calculaHorasDataLembrete();
		if(null == valorHorasDataLembrete){
			gc.add(Calendar.MINUTE, Integer.valueOf(tempoLembrete));
		}else{
			gc.add(Calendar.HOUR, valorHorasDataLembrete);
		}
		dataCalculada = formatador.format(gc.getTime());
		
		return dataCalculada;
	}

	/**
	 * Returns null for the minute choices and for the "no reminder" choice; "1 dia" maps to 24
	 * hours.
	 */
	private Integer calculaHorasDataLembrete() {
		if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("2 horas")){
			return 2;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("4 horas")){
			return 4;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("6 horas")){
			return 6;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("8 horas")){
			return 8;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("10 horas")){
			return 10;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("12 horas")){
			return 12;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("14 horas")){
			return 14;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("16 horas")){
			return 16;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("18 horas")){
			return 18;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("20 horas")){
			return 20;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("22 horas")){
			return 22;
		}else if (comboLembrete.getSelectedItem().toString().equalsIgnoreCase("1 dia")){
			return 24;
		}
		return null;
	}
}
