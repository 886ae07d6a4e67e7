package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.util.Funcoes;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {

	JPanel panelSuperior = new JPanel(new GridBagLayout());
	LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
	
	JPanel panelDataHora = ComponenteFactory.novoJPanelBorderLayout(labelDataHora, null, null, labelDataHora2, null);
	
	JLabel labelCodigo = new JLabel();
	TTextField txtCodigo = new TTextField(12, 1);
	
	JLabel labelNome = new JLabel();
	TTextField txtNome = new TTextField(80);
	
	JLabel labelNomeSocial = new JLabel();
	TTextField txtNomeSocial = new TTextField(80);
	
	JLabel labelSexo = new JLabel();
	JComboBox comboSexo = new JComboBox();
	
	JLabel labelDataNasc = new JLabel();
	TTextField txtDataNasc = new TTextField(10, 4);
	JButton bBuscaDataNasc = new JButton();
	
	JLabel labelGenero = new JLabel();
	JComboBox comboGenero = new JComboBox();
	
	JLabel labelIdade = new JLabel();
	TTextField txtIdade = new TTextField(3, 1);
	JComboBox comboIdade = new JComboBox(new String[] {"Ano(s)","Mes(es)","Dia(s)"});
	
	JLabel labelPeso = new JLabel();
	JLabel labelAltura = new JLabel();
	JLabel labelCor = new JLabel();
	
	TTextField txtPeso = new TTextField(8, 2);
	TTextField txtAltura = new TTextField(3, 2);
	JComboBox<RacaCorPaciente> comboCor = new JComboBox<RacaCorPaciente>(RacaCorPaciente.values());
	JButton buttonNacionalidade = new JButton("...");
	JLabel labelSangue = new JLabel();
	JComboBox comboSangue = new JComboBox(new String[] {"","A","B","O","AB"});
	JLabel labelRH = new JLabel();
	JLabel labelDU = new JLabel();
	
	JComboBox comboRH = new JComboBox(new String[] {"","+","-"});
	JComboBox comboDU = new JComboBox(new String[] {"","+","-","Fraco","Parcial"});
	
	JLabel labelObservacao = new JLabel();
	JLabel labelClinico = new JLabel();
	
	JComboBox comboCivil = new JComboBox(new String[] {"Solteiro","União estável","Casado","Viúvo","Divorciado","Outro","Não informado"});
	TTextField txtNrFilhos = new TTextField(3, 1);
	TTextField txtPassaporte = new TTextField(15, 3);
		
	JCheckBox checkVIP = new JCheckBox("VIP");
	
	JLabel labelDUM = new JLabel();
	TTextField txtDUM = new TTextField(10, 4);
	JButton bBuscaDUM = new JButton();

	JLabel labelFumante = new JLabel("Fumante:");
	JComboBox comboFumante = new JComboBox(new String[] {"Sim","Não","Não informado"});
	
	JLabel labelDiabetico = new JLabel("Diabético:");
	JComboBox comboDiabetico = new JComboBox(new String[] {"Sim","Não","Não informado"});
		
	JComboBox comboIndicacao = new JComboBox();
	TTextField txtProfissao = new TTextField(50);	
	JLabel labelEmail = new JLabel("E-mail:");
	TTextField txtEmail = new TTextField(150, 17);
	JCheckBox checkEmail = new JCheckBox("Não informado");
	
	TTextFieldCPF txtCPF = new TTextFieldCPF(14);
	TTextField txtRG = new TTextField(18, 5);

	CarteiraPaciente labelCarteira = new CarteiraPaciente();
		
	TTextField txtPai = new TTextField(80);	
	TTextField txtMae = new TTextField(80);
	
	TTextFieldCPF txtCPFResponsavel = new TTextFieldCPF(80);
	TTextFieldCPF textCpfPagador  = new TTextFieldCPF(14);
	
	JCheckBox checkMalaDireta = new JCheckBox("Enviar mala-direta");
	JCheckBox checkCarteira = new JCheckBox("Imprimir Carteira");
	JCheckBox checkRGNaoInformado = new JCheckBox("RG não informado");
	JButton buttonCarteira = new JButton("Carteira ▼");
	JButton buttonSenhaWeb = new JButton("Senha web");

	TTextField txtCodEmpresa = new TTextField(5, 1);
	JButton bBuscaEmpresa = new JButton();
	TTextField txtDescEmpresa = new TTextField();
	
	/**
	 * Field initializers run after the superclass constructor, so txtObservacao and txtClinico
	 * must already be created by FrmCadPadrao when these scroll panes are built.
	 */
	JScrollPane scrollObs = new JScrollPane(txtObservacao);
	JScrollPane scrollClinico = new JScrollPane(txtClinico);

	TTextField textFilial = new TTextField(5, 1);
	JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'F', null, textFilial);
	JButton buttonFilial = ComponenteFactory.novoJButton(this, true);

	/**
	 * Long.parseLong drops the leading zero, so the value is 200300105; Acesso.getAcesso uses it
	 * to decide whether buttonSenhaWeb is shown.
	 */
	private long ACESSO_SENHA_WEB = Long.parseLong("0200300105");
	
	private Component getPanelContantesAnteriores() {
		JPanel p = new JPanel();
		return p;
	}
	private boolean isStatusUpdate(){
		// True only when the form status reported by the base class is 3.
		return getStatus() == 3;
	}
	/**
	 * True only when focus moves to or from a JButton. When there is no opposite component, the
	 * instanceof check returns false.
	 */
	private boolean isTipoButton(FocusEvent e) {
	    return e.getOppositeComponent() instanceof JButton;
	}
	/**
	 * Minimum sizes match the preferred ones so that GridBagLayout does not shrink these fields to
	 * their minimum when the panel gets narrow.
	 */
	private void setPreferredClinica() {
		Dimension d;
		
		comboCivil.setPreferredSize(d = new Dimension(150,20));
    	comboCivil.setMinimumSize(d);
    	
    	txtNrFilhos.setPreferredSize(d = new Dimension(30,20));
    	txtNrFilhos.setMinimumSize(d);
    	
    	txtPassaporte.setPreferredSize(d = new Dimension(80,20));
    	txtPassaporte.setMinimumSize(d);
    	
		txtProfissao.setPreferredSize(d = new Dimension(170,20));
		txtProfissao.setMinimumSize(d);
	
		checkVIP.setMnemonic('V');
		
		comboFumante.setPreferredSize(d = new Dimension(150,20));
		comboFumante.setMinimumSize(d);

		comboDiabetico.setPreferredSize(d = new Dimension(150,20));
		comboDiabetico.setMinimumSize(d);

		txtEmail.setPreferredSize(d = new Dimension(345,20));
		txtEmail.setMinimumSize(d);
		
		txtCPF.setPreferredSize(d = new Dimension(80,20));
    	txtCPF.setMinimumSize(d);    	

    	txtRG.setPreferredSize(d = new Dimension(60,20));
    	txtRG.setMinimumSize(d);
    	
    	txtMae.setPreferredSize(d = new Dimension(80,20));
    	txtMae.setMinimumSize(d);
    	
    	txtCPFResponsavel.setPreferredSize(d = new Dimension(80,20));
    	txtCPFResponsavel.setMinimumSize(d);

    	textCpfPagador.setPreferredSize(d = new Dimension(80,20));
    	textCpfPagador.setMinimumSize(d);
    	
    	txtCodEmpresa.setPreferredSize(d = new Dimension(40,20));
    	txtCodEmpresa.setMaximumSize(d);
    	
    	bBuscaEmpresa.setPreferredSize(d = new Dimension(20,20));
    	bBuscaEmpresa.setMinimumSize(d);
    	bBuscaEmpresa.setMaximumSize(d);

    	bBuscaEmpresa.setText("");
    	bBuscaEmpresa.setFocusable(false);
    	Funcoes.imagemPesquisa(bBuscaEmpresa);
    	
    	txtDescEmpresa.setPreferredSize(d = new Dimension(80,20));
    	txtDescEmpresa.setMinimumSize(d);
    	txtDescEmpresa.setEditable(false);
    	txtDescEmpresa.setFocusable(false);
    	
		comboIndicacao.setPreferredSize(d = new Dimension(80,20));
		comboIndicacao.setMinimumSize(d);
		
		checkRGNaoInformado.setSelected(false);
		checkRGNaoInformado.setMnemonic('R');
		
		checkCarteira.setSelected(false);
		checkCarteira.setMnemonic('a');
		checkCarteira.setToolTipText("<html>Marca para avisar que precisa imprimir a carteirinha</html>");
		
		// The mailing checkbox starts from the general parameter, not from false.
		checkMalaDireta.setSelected(ParametrosGerais.getMalaDireta());
		checkMalaDireta.setMnemonic('l');
    	
		buttonCarteira.setFocusable(false);
		
		buttonSenhaWeb.setPreferredSize(d = new Dimension(150,20));
		buttonSenhaWeb.setMinimumSize(d);
		buttonSenhaWeb.setMnemonic('W');
		buttonSenhaWeb.setFocusable(false);
		// Without the access right the button is hidden, not just disabled.
		buttonSenhaWeb.setVisible(Acesso.getAcesso(ACESSO_SENHA_WEB));
	}
	/**
	 * Preferred, minimum, maximum and current size are all fixed, so every component keeps exactly
	 * these widths no matter how much space the layout offers.
	 */
	private void setPreferredVeterinaria() {
		Dimension d;
		comboCivil.setPreferredSize(d = new Dimension(181,20));
    	comboCivil.setSize(d);
    	comboCivil.setMinimumSize(d);
    	comboCivil.setMaximumSize(d);
    	
    	txtNrFilhos.setPreferredSize(d = new Dimension(30,20));
    	txtNrFilhos.setSize(d);
    	txtNrFilhos.setMinimumSize(d);
    	txtNrFilhos.setMaximumSize(d);
    	
    	txtProfissao.setPreferredSize(d = new Dimension(182,20));
    	txtProfissao.setSize(d);
    	txtProfissao.setMinimumSize(d);
    	txtProfissao.setMaximumSize(d);
		
		checkVIP.setPreferredSize(d = new Dimension(50,20));
		checkVIP.setSize(d);
		checkVIP.setMaximumSize(d);
		checkVIP.setMinimumSize(d);	
		checkVIP.setMnemonic('V');
		
		labelFumante.setPreferredSize(d = new Dimension(60,20));
   		labelFumante.setSize(d);
    	labelFumante.setMinimumSize(d);
    	labelFumante.setMaximumSize(d);
    	
		comboFumante.setPreferredSize(d = new Dimension(182,20));
		comboFumante.setSize(d);
		comboFumante.setMinimumSize(d);
		comboFumante.setMaximumSize(d);

		labelDiabetico.setPreferredSize(d = new Dimension(63,20));
   		labelDiabetico.setSize(d);
    	labelDiabetico.setMinimumSize(d);
    	labelDiabetico.setMaximumSize(d);

		comboDiabetico.setPreferredSize(d = new Dimension(160,20));
		comboDiabetico.setSize(d);
		comboDiabetico.setMinimumSize(d);
		comboDiabetico.setMaximumSize(d);
	
		labelEmail.setPreferredSize(d = new Dimension(60,20));
   		labelEmail.setSize(d);
    	labelEmail.setMinimumSize(d);
    	labelEmail.setMaximumSize(d);
    	
		txtEmail.setPreferredSize(d = new Dimension(412,20));
		txtEmail.setSize(d);
		txtEmail.setMinimumSize(d);
		txtEmail.setMaximumSize(d);
		
		checkEmail.setPreferredSize(d = new Dimension(120,20));
		checkEmail.setSize(d);
		checkEmail.setMinimumSize(d);
		checkEmail.setMaximumSize(d);
		
		txtCPF.setPreferredSize(d = new Dimension(182,20));
    	txtCPF.setSize(d);
    	txtCPF.setMinimumSize(d);
    	txtCPF.setMaximumSize(d);    	

    	txtRG.setPreferredSize(d = new Dimension(155,20));
    	txtRG.setSize(d);
    	txtRG.setMinimumSize(d);
    	txtRG.setMaximumSize(d);
    	
    	txtPai.setPreferredSize(d = new Dimension(421,20));
    	txtPai.setSize(d);
    	txtPai.setMinimumSize(d);
    	txtPai.setMaximumSize(d);
    	
    	txtMae.setPreferredSize(d = new Dimension(421,20));
    	txtMae.setSize(d);
    	txtMae.setMinimumSize(d);
    	txtMae.setMaximumSize(d);
    	
		checkCarteira.setPreferredSize(d = new Dimension(130,20));
		checkCarteira.setSize(d);
		checkCarteira.setMaximumSize(d);
		checkCarteira.setMinimumSize(d);
		
		checkCarteira.setSelected(false);
		checkCarteira.setMnemonic('a');
		checkCarteira.setToolTipText("<html>Marca para avisar que precisa imprimir a carteirinha</html>");
		
		labelCarteira.setPreferredSize(d = new Dimension(182,20));
		labelCarteira.setSize(d);
		labelCarteira.setMaximumSize(d);
		labelCarteira.setMinimumSize(d);
		
		checkMalaDireta.setPreferredSize(d = new Dimension(130,20));
    	checkMalaDireta.setSize(d);
		checkMalaDireta.setMaximumSize(d);
		checkMalaDireta.setMinimumSize(d);
		
		checkMalaDireta.setSelected(ParametrosGerais.getMalaDireta());
		checkMalaDireta.setMnemonic('l');
    	
		buttonCarteira.setFocusable(false);
		
		buttonSenhaWeb.setPreferredSize(d = new Dimension(95,20));
		buttonSenhaWeb.setSize(d);
		buttonSenhaWeb.setMinimumSize(d);
		buttonSenhaWeb.setMaximumSize(d);
		buttonSenhaWeb.setMnemonic('W');
		buttonSenhaWeb.setFocusable(false);
		buttonSenhaWeb.setVisible(Acesso.getAcesso(ACESSO_SENHA_WEB));
		
	}
	/**
	 * Reads column 3 of modeloContatos as a Boolean. A contact still pending insertion is not
	 * flagged for update, so it is still saved as a new record. One already flagged stays as it
	 * is.
	 */
	private void modificarResponsavelContato(ContatoAlimento contato, int linha) {
		contato.setResponsavel((Boolean) modeloContatos.getValueAt(linha, 3));
		if (!contato.isInserir() && !contato.isAlterar())
			contato.setAlterar(true);
	}
	private void configPanelSuperiorClinico() {
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		Insets ioriginal = c.insets;
		Insets i = new Insets(0,1,0,1);
        Insets iRight = new Insets(0,1,0,0);
        c.insets = i;
        
        c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		//Campo de filial apenas quando ha integracao
		if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
			c.fill = GridBagConstraints.HORIZONTAL;
			panelSuperior.add(labelFilial,c);
			c.gridx++;
			panelSuperior.add(textFilial,c);
			c.gridx++;
			panelSuperior.add(buttonFilial,c);
			
			c.gridy++;
			c.gridx = 0;
		}
		panelSuperior.add(labelCodigo,c);		
		c.gridx++;
		panelSuperior.add(txtCodigo,c);
		
		// Skips two columns after the code field, so the date/time panel starts at column 4 and
		// spans 6 columns.
		c.gridx += 3;
		c.gridwidth = 6;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelSuperior.add(panelDataHora,c);
		
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		
		panelSuperior.add(labelNome,c);
		c.gridx++;
		c.gridwidth = 10;
		panelSuperior.add(txtNome,c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		
		panelSuperior.add(labelNomeSocial,c);
		c.gridx++;
		c.gridwidth = 10;
		panelSuperior.add(txtNomeSocial,c);
	
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelSexo,c);
		c.gridx++;
		c.gridwidth = 2;
		panelSuperior.add(comboSexo,c);
		
		c.gridx += 2;
		c.gridwidth = 1;
		panelSuperior.add(labelGenero,c);
		c.gridx++;
		
		// iRight drops the right inset. It stays in effect for the date of birth components until
		// the Idade insets replace it.
		c.insets = iRight;
		panelSuperior.add(comboGenero,c);
		
		
		c.gridx ++;
		c.gridwidth = 1;
		panelSuperior.add(labelDataNasc,c);
		c.gridx++;
		
		// The field and the search button go into their own panel, so together they fill a single
		// cell of panelSuperior.
		JPanel panelDataNasc = new JPanel(new GridBagLayout());
				
		panelDataNasc.add(txtDataNasc);
		panelDataNasc.add(bBuscaDataNasc);

		panelSuperior.add(panelDataNasc,c);
		c.gridx += 2;
		// labelIdade, txtIdade and comboIdade share one grid cell and are spread out only by their
		// left insets of 10, 47 and 88. A change to the label text or field width needs these
		// offsets changed too.
		c.insets = new Insets(0, 10, 0, 0);
		panelSuperior.add(labelIdade,c);
		
		c.insets = new Insets(0, 47, 0, 0);
		panelSuperior.add(txtIdade,c);
		
		c.insets = new Insets(0, 88, 0, 0);
		panelSuperior.add(comboIdade,c);
		
		c.insets = new Insets(0, 1, 0, 0);
		c.gridwidth = 1;
		
		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelPeso,c);
		c.gridx++;
		c.gridwidth = 1;		
		JPanel pFlow = new JPanel(new GridBagLayout());
		pFlow.add(txtPeso);
		pFlow.add(new JLabel("kg"));
		panelSuperior.add(pFlow,c);
		c.gridx += 2;
		c.gridwidth = 1;
		panelSuperior.add(labelAltura,c);
		c.gridx++;
		c.gridwidth = 2;
		
		pFlow = new JPanel(new GridBagLayout());
		pFlow.add(txtAltura);
		pFlow.add(new JLabel("m"));
		panelSuperior.add(pFlow,c);
		
		c.gridx++;
		c.gridwidth = 1;
		panelSuperior.add(labelCor,c);
		c.gridx++;
		c.gridwidth = 3;
		panelSuperior.add(comboCor,c);		
		c.gridx++;
		c.gridwidth = 1;
		buttonNacionalidade.setToolTipText("Nacionalidade / Etnia indígena");
		panelSuperior.add(buttonNacionalidade,c);	
		
		c.insets = new Insets(0,0,0,0);
		c.gridwidth = 1;
		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelDUM,c);
		c.gridx++;
		c.insets = new Insets(0,1,0,0);
		JPanel panelDUM = new JPanel(new GridBagLayout());
				
		panelDUM.add(txtDUM);
		panelDUM.add(bBuscaDUM);
		
		panelSuperior.add(panelDUM,c);
		
		c.insets = new Insets(0,0,0,0);
		c.insets = i;
		c.gridx += 2;
		panelSuperior.add(labelSangue,c);
		c.gridx++;
		c.gridwidth = 2;
		panelSuperior.add(comboSangue,c);
		c.gridx++;
		c.gridwidth = 1;
		panelSuperior.add(labelRH,c);
		c.gridx++;
		panelSuperior.add(comboRH,c);
		c.gridx += 2;
		
		// labelDU and comboDU also share one cell, separated by the insets 22 and 48.
		c.insets = new Insets(0, 22, 0, 0);
		panelSuperior.add(labelDU,c);
		
		c.insets = new Insets(0, 48, 0, 0);
		panelSuperior.add(comboDU,c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 1, 0, 0);
		// NORTHWEST keeps the labels level with the top of the multi-line text areas. The anchor
		// stays in effect for everything added later.
		c.anchor = GridBagConstraints.NORTHWEST;
		panelSuperior.add(labelObservacao,c);
		c.gridx++;
		c.gridwidth = 9;		
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;
		// Both scroll panes get weighty 1, so they split any extra height evenly.
		c.weighty = 1;
		panelSuperior.add(scrollObs,c);
		
		c.gridy++;
		c.gridx = 0;		
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		// The weights are reset so the label row does not claim extra space.
		c.weightx = 0;
		c.weighty = 0;
		panelSuperior.add(labelClinico,c);
		c.gridx++;
		c.gridwidth = 9;		
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;
		c.weighty = 1;
		panelSuperior.add(scrollClinico,c);
		
		
		//Painel vazio ocupa o resto da tela
		c.gridwidth = 1;
		// The filler spans every row: 8 without integration (codigo, nome, nome social, sexo,
		// peso, DUM, observacao, clinico) and 9 when the filial row is added. Adding a row means
		// raising both numbers.
		c.gridheight = ParametrosGerais.getTipoIntegracao().equals("N")?8:9;
		c.gridy = 0;
		c.gridx = 10;		
		c.fill = GridBagConstraints.BOTH;
		// Only this empty panel has weightx 1, so it takes all extra width and the fields keep
		// their preferred widths on the left.
		c.weightx = 1;
		c.weighty = 1;
		panelSuperior.add(new JPanel(), c);
		
		
		c.gridwidth = 1;
		// The photo spans one row fewer than the filler (7 or 8), stopping above the clinical
		// notes row.
		c.gridheight = ParametrosGerais.getTipoIntegracao().equals("N")?7:8;
		c.gridy = 0;
		// Goes from column 10 to 11, so the photo sits to the right of the filler panel.
		c.gridx ++;		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		panelSuperior.add(labelFoto,c);		
	}
}
