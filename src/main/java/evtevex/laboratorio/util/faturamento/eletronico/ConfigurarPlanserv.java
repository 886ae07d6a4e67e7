/*
 * Edits one protocol's electronic billing settings and converts them to and from an XML fragment.
 * The settings are: provider name, type and operator code, batch number, the responsible CRM and
 * its state, specialty code, audit company, audit form number, layout version and a flag for using
 * the guide number as biometrics. The public String constants are the tag names shared by setXML,
 * which fills the form, and getXML, which writes it back, so each value goes out under the tag it
 * came in on. A caller loads with setXML and shows the modal dialog, which blocks until
 * actionPerformed hides it. The caller then checks ok() and reads getXML. The nested enums map the
 * codes stored in the XML to the radio buttons and combo entries.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ConfigurarPlanserv extends JDialog implements ActionListener {
	
	public static final String TIPO_PRESTADOR = "tipoPrestador";
	public static final String CODIGO_PRESTADOR_OPERADORA = "codigoPrestadorOperadora";
	public static final String NOME_PRESTADOR = "nomePrestador";
	public static final String NUMERO_REMESSA = "numeroRemessa";
	public static final String VERSAO = "versao";
	public static final String CRM_RESPONSAVEL = "crmResponsavel";
	public static final String UF_CRM_RESPONSAVEL = "ufCRMResponsavel";
	public static final String CODIGO_ESPECIALIDADE = "codigoEspecialidade";
	public static final String SEQUENCIAL_ARQUIVO = "sequencialArquivo";
	public static final String CODIGO_EMPRESA_AUDITORIA = "codigoEmpresaAuditoria";
	public static final String NUMERO_RAT = "numeroRat";
	public static final String GUIA_COMO_BIOMETRIA = "guiaComoBiometria";
	
	/**
	 * This is the only entry in comboVersao. getXML writes it through toString, so the versao tag
	 * holds "2".
	 */
	public static final int VERSAO_LAYOUT_2 = 2;
	
	/**
	 * codigo is the single letter stored under tipoPrestador: "F" for FISICA, "J" for JURIDICA.
	 */
	private enum TipoPessoa{
		
		FISICA("F"),
		JURIDICA("J");
		
		public String codigo;
		private TipoPessoa(String codigo){
			this.codigo = codigo;
		}
	}
	
	/**
	 * codigo, from 3 to 8, is the number stored under codigoEmpresaAuditoria. setXML switches on
	 * it to select the entry again.
	 */
	private enum EmpresaAuditoria {

		CONCEITO_AUDITORIA(3),
		CONTROL_MED(4),
		AUDILINE(5),
		AITE(6),
		CONAMED(7),
		MHZ(8);
		
		public final int codigo;
		
		private EmpresaAuditoria(int codigo) {
			this.codigo = codigo;
		}
		
		/**
		 * Supplies the combo's label from codigo; a code with no case would show as an empty
		 * string.
		 */
		public String toString() {
			
			switch(this.codigo) {
			case 3:
				return "Conceito Auditoria";
			case 4:
				return "Control Med";
			case 5:
				return "Audiline";
			case 6:
				return "Aite";
			case 7:
				return "Conamed";
			case 8:
				return "Mhz";
			default:
				return "";
			}
		}		
	}
	
	private JLabel labelNomePrestador = new JLabel("Nome Prestador");
	private TTextField textNomePrestador = new TTextField(40, TTextField.TEXTO);
	
	private JLabel labelTipoPrestador = new JLabel("Tipo Pessoa Prestador");
	/**
	 * The group keeps the two radio buttons mutually exclusive; Jurídica starts selected.
	 */
	private ButtonGroup buttonGroupTipoPrestador = new ButtonGroup();
	private JRadioButton buttonFisica = new JRadioButton("Física", false);
	private JRadioButton buttonJuridica = new JRadioButton("Jurídica", true);
	
	private JLabel labelCodigoPrestadorOperadora = new JLabel("Código Prestador Operadora");
	private TTextField textCodigoPrestadorOperadora = new TTextField(12, TTextField.TEXTO);
	
	private JLabel labelNumeroRemessa = new JLabel("Número Remessa");
	private TTextField textNumeroRemessa = new TTextField(5, TTextField.INTEIRO);
	
	private JLabel labelVersao = new JLabel("Versão do Layout");
	private JComboBox comboVersao = new JComboBox(new Object[]{VERSAO_LAYOUT_2});

	private JLabel labelCrmResponsavel = new JLabel("CRM do Responsável");
	private TTextField textCrmResponsavel = new TTextField(8, TTextField.INTEIRO);
	
	private JLabel labelUfCrmResponsavel = new JLabel("UF do CRM do Responsável (sigla)");
	private TTextField textUfCrmResponsavel = new TTextField(2, TTextField.TEXTO);
	
	private JLabel labelCodigoEspecialidade = new JLabel("Código da Especialidade na Operadora");
	private TTextField textCodigoEspecialidade = new TTextField(2, TTextField.INTEIRO);
	
	private JLabel labelEmpresaAuditoria = new JLabel("Empresa de Auditoria");
	private JComboBox comboEmpresaAuditoria = new JComboBox(new Object[]{
			EmpresaAuditoria.CONCEITO_AUDITORIA,
			EmpresaAuditoria.CONTROL_MED,
			EmpresaAuditoria.AUDILINE,
			EmpresaAuditoria.AITE,
			EmpresaAuditoria.CONAMED,
			EmpresaAuditoria.MHZ});
	
	private JLabel labelNumeroRat = new JLabel("Número do Formulário de Auditoria");
	private TTextField textNumeroRat = new TTextField(10, TTextField.TEXTO);
	
	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");
        /**
         * Stored as "T" or "F" under guiaComoBiometria.
         */
        private JCheckBox checkGuiaComoBiometria = new JCheckBox("Usar número da guia como biometria");
	
	/**
	 * True only after Salvar passes every check; Cancelar or a failed check leaves it false.
	 */
	private boolean ok = false;	
	
	public ConfigurarPlanserv(JDialog owner) {
		super(owner, "Configurando Planserv");
		montaTela();
	}
	
	public ConfigurarPlanserv(JFrame owner) {
		super(owner, "Configurando Planserv");
		montaTela();
	}
	
	/**
	 * Builds a single column, with each label above its field. No close operation is set, so the
	 * title-bar close uses the JDialog default and hides the dialog without running
	 * actionPerformed; ok then keeps whatever value it last had.
	 */
	public void montaTela() {
		setSize(new Dimension(300, 520));
		setResizable(false);
		setLocationRelativeTo(this.getOwner());
		setModal(true);
		
		JPanel panelCentro = new JPanel(new GridBagLayout());
		setLayout(new BorderLayout());
		add(panelCentro, BorderLayout.CENTER);

		GridBagConstraints c = new GridBagConstraints();
		
                c.gridx = 0;
                c.gridy = 0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0;

		panelCentro.add(labelNomePrestador, c);
	    c.gridy++;
	    panelCentro.add(textNomePrestador, c);
	    
	    c.gridy++;
	    panelCentro.add(labelTipoPrestador, c);
	    c.gridy++;
	    // The two radio buttons share one FlowLayout panel so they fit in a single grid row.
	    JPanel panelTipoPrestador = new JPanel(new FlowLayout());	    
	    buttonGroupTipoPrestador.add(buttonFisica);
	    buttonGroupTipoPrestador.add(buttonJuridica);
	    panelTipoPrestador.add(buttonFisica);
	    panelTipoPrestador.add(buttonJuridica);	    
	    panelCentro.add(panelTipoPrestador, c);
	    
	    c.gridy++;
	    panelCentro.add(labelCodigoPrestadorOperadora, c);
	    c.gridy++;
	    panelCentro.add(textCodigoPrestadorOperadora, c);
	    
	    c.gridy++;
	    panelCentro.add(labelNumeroRemessa, c);
	    c.gridy++;
	    panelCentro.add(textNumeroRemessa, c);
	    
	    c.gridy++;
	    panelCentro.add(labelCrmResponsavel, c);
	    c.gridy++;
	    panelCentro.add(textCrmResponsavel, c);
	    
	    c.gridy++;
	    panelCentro.add(labelUfCrmResponsavel, c);
	    c.gridy++;
	    panelCentro.add(textUfCrmResponsavel, c);
	    
	    c.gridy++;
	    panelCentro.add(labelCodigoEspecialidade, c);
	    c.gridy++;
	    panelCentro.add(textCodigoEspecialidade, c);
	    
	    c.gridy++;
	    panelCentro.add(labelEmpresaAuditoria, c);
	    c.gridy++;
	    panelCentro.add(comboEmpresaAuditoria, c);
	    
	    c.gridy++;
	    panelCentro.add(labelNumeroRat, c);
	    c.gridy++;
	    panelCentro.add(textNumeroRat, c);
	    
	    c.gridy++;
	    panelCentro.add(labelVersao, c);
	    c.gridy++;
	    panelCentro.add(comboVersao, c);
	    
            c.gridy++;
            panelCentro.add(checkGuiaComoBiometria, c);
            
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));		
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);
		c.gridy++;
		panelCentro.add(panelBotoes, c);

		buttonSalvar.addActionListener(this);
		buttonCancelar.addActionListener(this);
		
		Funcoes.montaEnter(panelCentro);
		Funcoes.montaEnter(panelBotoes);
		
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which warns and moves focus to
	 * that field. The specialty code, the audit form number and the checkbox are not checked and
	 * may be saved empty. Cancelar makes ok false, so every condition fails and control reaches
	 * the branch that hides the dialog with ok still false.
	 */
	public void actionPerformed(ActionEvent e) {
		ok = e.getSource()==buttonSalvar;
			if(ok && Funcoes.textoVazio(textNomePrestador)) {
				Funcoes.mensagem(this, "O nome do prestador deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				textNomePrestador.grabFocus();
			} else if(ok && !buttonJuridica.isSelected() && !buttonFisica.isSelected()) {
				Funcoes.mensagem(this, "O tipo da pessoa do prestador deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				buttonFisica.grabFocus();
			}else if(ok && Funcoes.textoVazio(textCodigoPrestadorOperadora.getText())) {
				Funcoes.mensagem(this, "O código do prestador na operadora deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				textCodigoPrestadorOperadora.grabFocus();
			} else if(ok && Funcoes.textoVazio(textNumeroRemessa)) {
				Funcoes.mensagem(this, "O número da remessa deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				textNumeroRemessa.grabFocus();
			} else if(ok && Funcoes.textoVazio(textCrmResponsavel)) {
				Funcoes.mensagem(this, "O CRM do responsável deve ser preeenchido.", Funcoes.MENSAGEM_AVISO);
				textCrmResponsavel.grabFocus();
			} else if(ok && Funcoes.textoVazio(textUfCrmResponsavel)) {
				Funcoes.mensagem(this, "A sigla da UF do CRM do responsável deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
				textUfCrmResponsavel.grabFocus();
			} else if(ok && comboEmpresaAuditoria.getSelectedIndex()==-1) {
				Funcoes.mensagem(this, "A empresa de auditoria deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
				comboEmpresaAuditoria.grabFocus();
			} else if(ok && comboVersao.getSelectedIndex()==-1) {
				Funcoes.mensagem(this, "A versão do layout deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
				comboVersao.grabFocus();
			} else {
				// The return skips the reset below, so ok stays true only on this path.
				setVisible(false);
				return;
			}
		// validação falhou: o diálogo fica aberto e o ok falso
		ok = false;
	}
	
	public boolean ok() {
		return ok;
	}
	
	/**
	 * Null input leaves the form as it is; each text field takes whatever getValor returns for its
	 * tag.
	 */
	public void setXML(String xml) {
		if(xml==null)
			return;
		textCodigoPrestadorOperadora.setText(StringUtil.getValor(xml, CODIGO_PRESTADOR_OPERADORA));
		textNomePrestador.setText(StringUtil.getValor(xml, NOME_PRESTADOR));
		textNumeroRemessa.setText(StringUtil.getValor(xml, NUMERO_REMESSA));
		comboVersao.setSelectedItem(StringUtil.getValor(xml, VERSAO));
		textCrmResponsavel.setText(StringUtil.getValor(xml, CRM_RESPONSAVEL));
		textUfCrmResponsavel.setText(StringUtil.getValor(xml, UF_CRM_RESPONSAVEL));
		textCodigoEspecialidade.setText(StringUtil.getValor(xml, CODIGO_ESPECIALIDADE));
		textNumeroRat.setText(StringUtil.getValor(xml, NUMERO_RAT));
                // A blank or missing flag unchecks the box, "T" in any case checks it, and any
                // other value unchecks it. This matches the "T"/"F" that getXML writes.
                if(Funcoes.textoVazio(StringUtil.getValor(xml, GUIA_COMO_BIOMETRIA)))
                    checkGuiaComoBiometria.setSelected(false);
                else if(StringUtil.getValor(xml, GUIA_COMO_BIOMETRIA).equalsIgnoreCase("T"))
                    checkGuiaComoBiometria.setSelected(true);
                else
                    checkGuiaComoBiometria.setSelected(false);
                
		// Only "F" or "f" selects Física; "J", a missing tag or any other text selects Jurídica.
		if(TipoPessoa.FISICA.codigo.equalsIgnoreCase(StringUtil.getValor(xml, TIPO_PRESTADOR))) {
	   	    buttonFisica.setSelected(true);
		} else {
   	       buttonJuridica.setSelected(true);
		}
		
		// A blank audit code defaults to 3. Other text goes through Integer.parseInt, so
		// non-numeric text throws NumberFormatException.
		String aux  = StringUtil.getValor(xml, CODIGO_EMPRESA_AUDITORIA);
		Integer codigoEmpresa = null;
		if(Funcoes.textoVazio(aux))
			codigoEmpresa = EmpresaAuditoria.CONCEITO_AUDITORIA.codigo;
		else
			codigoEmpresa = Integer.parseInt(aux);
		
		// Each code from 3 to 8 selects the constant with that codigo, e.g. "5" selects the entry
		// whose codigo is 5. Any other number matches no case and leaves the combo's selection
		// unchanged.
		switch(codigoEmpresa.intValue()) {
		case 3: 
			comboEmpresaAuditoria.setSelectedItem(EmpresaAuditoria.CONCEITO_AUDITORIA);
			break;
		case 4:
			comboEmpresaAuditoria.setSelectedItem(EmpresaAuditoria.CONTROL_MED);	
			break;
		case 5:
			comboEmpresaAuditoria.setSelectedItem(EmpresaAuditoria.AUDILINE);
			break;
		case 6:
			comboEmpresaAuditoria.setSelectedItem(EmpresaAuditoria.AITE);
			break;
		case 7:
			comboEmpresaAuditoria.setSelectedItem(EmpresaAuditoria.CONAMED);
			break;
		case 8:
			comboEmpresaAuditoria.setSelectedItem(EmpresaAuditoria.MHZ);
			break;
		}
		
	}
	
	/**
	 * Writes the tags in a fixed order, starting with the protocol name from Planserv.
	 */
	public String getXML() {
		StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
		buf.append("<protocolo>").append(Planserv.getNomeProtocolo()).append("</protocolo>");
		buf.append(StringUtil.getTag(CODIGO_PRESTADOR_OPERADORA, textCodigoPrestadorOperadora.getText()));
		buf.append(StringUtil.getTag(NUMERO_REMESSA, textNumeroRemessa.getText()));
		buf.append(StringUtil.getTag(NOME_PRESTADOR, textNomePrestador.getText()));
		buf.append(StringUtil.getTag(VERSAO, comboVersao.getSelectedItem().toString()));
		// Writes "F" when Física is selected and "J" otherwise, the codes setXML reads back.
		buf.append(StringUtil.getTag(TIPO_PRESTADOR, buttonFisica.isSelected()?TipoPessoa.FISICA.codigo:TipoPessoa.JURIDICA.codigo));
		buf.append(StringUtil.getTag(CRM_RESPONSAVEL, textCrmResponsavel.getText()));
		buf.append(StringUtil.getTag(UF_CRM_RESPONSAVEL, textUfCrmResponsavel.getText()));
		buf.append(StringUtil.getTag(CODIGO_ESPECIALIDADE, textCodigoEspecialidade.getText()));
		// The audit company is stored as its numeric codigo, not its label.
		buf.append(StringUtil.getTag(CODIGO_EMPRESA_AUDITORIA
				, String.valueOf(((EmpresaAuditoria)comboEmpresaAuditoria.getSelectedItem()).codigo)));
		buf.append(StringUtil.getTag(NUMERO_RAT, textNumeroRat.getText()));
                buf.append(StringUtil.getTag(GUIA_COMO_BIOMETRIA, checkGuiaComoBiometria.isSelected()?"T":"F"));
		buf.append("</faturamentoEletronico>");
		return buf.toString();
	}

}
