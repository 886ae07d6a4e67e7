package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.util.ComponenteUtils;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Patient registration form. configPanelSuperiorVeterinario and configPanelSuperiorAlimento each
 * fill panelSuperior with a different field set.
 */
public class Paciente extends FrmCadPadrao implements ActionListener,DestinoAlterado, UtilizaDadosPesquisaCadastro{
    // *******************************************************************
    // Variaveis visuais
    // *******************************************************************

    JPanel panelSuperior = new JPanel(new GridBagLayout());
    JLabel labelPessoa = new JLabel("Pessoa:");
    /**
     * The item texts must stay equal to the values the Pessoa listener compares against, since it
     * matches on the text.
     */
    JComboBox comboPessoa = ComponenteFactory.novoJComboBox(new String[]{Tipos.tipoPessoa("F"),Tipos.tipoPessoa("J")},this, null);
    LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
    JPanel panelDataHora = ComponenteFactory.novoJPanelBorderLayout(labelDataHora, null, null, labelDataHora2, null);
    JLabel labelCodigo = new JLabel();
    TTextField txtCodigo = new TTextField(12,1);

    JLabel labelNome = new JLabel();
    TTextField txtNome = new TTextField(80);
    JLabel labelSexo = new JLabel();
    JComboBox comboSexo = new JComboBox();
    JLabel labelDataNasc = new JLabel();
    TTextField txtDataNasc = new TTextField(10,4);
    JButton bBuscaDataNasc = new JButton();
    JLabel labelIdade = new JLabel();
    TTextField txtIdade = new TTextField(3,1);
    JComboBox comboIdade = new JComboBox(new String[] {"Ano(s)","Mes(es)","Dia(s)"});
    JLabel labelPeso = new JLabel();
    JLabel labelAltura = new JLabel();
    JLabel labelCor = new JLabel();
    TTextField txtPeso = new TTextField(8,2),txtAltura = new TTextField(3,2);
    JComboBox<RacaCorPaciente> comboCor = new JComboBox<RacaCorPaciente>(RacaCorPaciente.values());
    JLabel labelObservacao = new JLabel();
    JLabel labelClinico = new JLabel();
    JLabel labelEmail = new JLabel("E-mail:");
    TTextField txtEmail = new TTextField(150,17);
    JButton buttonSenhaWeb = new JButton("Senha web");
    JLabel labelFone = new JLabel();
    JLabel labelCelular = new JLabel();
    JLabel labelFax = new JLabel();
    TTextFieldTelefone txtFone = new TTextFieldTelefone(20,ParametrosGerais.getMascaraFone()),
    	txtFax = new TTextFieldTelefone(20,ParametrosGerais.getMascaraFone()),
    	txtCelular = new TTextFieldTelefone(20,ParametrosGerais.getMascaraFone());
    JScrollPane scrollObs = new JScrollPane(txtObservacao), scrollClinico = new JScrollPane(txtClinico);
    TTextField textFilial = new TTextField(5,1);
    JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:",'F', null, textFilial);
    JButton buttonFilial = ComponenteFactory.novoJButton(this,true);

    JLabel labelRazaoSocial = new JLabel();
    TTextField txtRazaoSocial = new TTextField(80);
    JLabel labelCNPJ = new JLabel();
    /**
     * Starts sized for a CNPJ. The Pessoa listener in configPanelSuperiorAlimento switches it
     * between CPF and CNPJ.
     */
    TTextFieldCPF txtCNPJ = new TTextFieldCPF(18,7);
    JLabel labelIE = new JLabel();
    TTextField txtIE = new TTextField(20,5);
    JLabel labelSIF = new JLabel();
    TTextField txtSIF = new TTextField(10,5);

    JLabel labelProprietario = new JLabel();
    TTextField txtProprietario = new TTextField(80);
    JLabel labelPelagem = new JLabel();
    TTextField txtPelagem = new TTextField(50);
    JLabel labelEspecie = new JLabel();
    TTextField txtCodEspecie = new TTextField(5,1);
    JButton bBuscaEspecie = new JButton();
    TTextField txtDescEspecie = new TTextField();
    JLabel labelRaca = new JLabel();
    TTextField txtCodRaca = new TTextField(5,1);
    JButton bBuscaRaca = new JButton();
    TTextField txtDescRaca = new TTextField();
    
	private JCheckBox checkNaoEnviarSms = new JCheckBox("Não enviar SMS"), 
		checkNaoEnviarEmail = new JCheckBox("Não enviar e-mail"),
		checkNaoEnviarWhatsApp = new JCheckBox("Não enviar WhatsApp");

    // *******************************************************************
    // Variaveis utilizadas
    // *******************************************************************

    Border bordaEspaco = BorderFactory.createEmptyBorder(0,10,0,0);
	
    // *******************************************************************
    // Metodos de configuracoes
    // *******************************************************************

    private void configPanelSuperiorVeterinario() {
    	GridBagConstraints c = new GridBagConstraints();
    	c.anchor = GridBagConstraints.WEST;
    	// All three insets hold equal values, so swapping between them below has no visible effect
    	// until one is edited.
    	Insets i = new Insets(0,1,0,1);
    	Insets iLeft = new Insets(0,1,0,1);
    	Insets iRight = new Insets(0,1,0,1);
    	c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;
		int col = 7;
		
		c.gridx = 0; c.gridy = 0;
		// Any integration type other than "N" adds the branch (Filial) fields at the start of row
		// 0.
		if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
			panelSuperior.add(labelFilial, c);
			c.gridx++; c.gridwidth = 1;
			panelSuperior.add(textFilial, c);
			c.gridx++; c.gridwidth = 1;
			panelSuperior.add(buttonFilial, c);
			c.gridx++;
			// Shifts the date/time box so it starts at column 8 in both cases. Without branch
			// fields: txtCodigo is at column 1 with width 2, and 0 + 1 + 7 = 8. With them: filial
			// fields take columns 0 to 2, the code moves to 5 and 6, and 6 + 2 = 8.
			col = 2; // Para o quadro de data hora alinhar com o quadro do Propietario e Nome
			c.gridx += 2;
		}
		panelSuperior.add(labelCodigo,c);
		c.gridx++;c.gridwidth = 2;
		panelSuperior.add(txtCodigo,c);
		
		c.gridx += col; c.gridwidth = 6;
		panelSuperior.add(panelDataHora,c);
		c.gridy++; c.gridx = 0; c.gridwidth = 1;
		panelSuperior.add(labelProprietario,c);
		c.gridx++; c.gridwidth = 13;
		panelSuperior.add(txtProprietario,c);
		c.gridy++;c.gridx = 0;c.gridwidth = 1;
		panelSuperior.add(labelNome,c);
		c.gridx++;c.gridwidth = 13;
		panelSuperior.add(txtNome,c);
		// From this row on, fields keep their preferred size instead of stretching. txtDescRaca
		// turns stretching back on.
		c.gridwidth = 1;c.fill = GridBagConstraints.NONE;
		c.gridy++;c.gridx = 0;
	    panelSuperior.add(labelSexo,c);
		c.gridx++;c.gridwidth = 4;
	    panelSuperior.add(comboSexo,c);
	    c.gridx += 4;c.gridwidth = 1;
	    labelDataNasc.setBorder(bordaEspaco);
		panelSuperior.add(labelDataNasc,c);
		c.gridx++;c.insets = iRight;c.gridwidth = 2;
		panelSuperior.add(txtDataNasc,c);
		c.gridx+=2;c.insets = iLeft;c.gridwidth = 1;
		panelSuperior.add(bBuscaDataNasc,c);
		c.gridx++;c.insets = i;
		panelSuperior.add(labelIdade,c);
	    c.gridx++;c.gridwidth = 3;
		panelSuperior.add(txtIdade,c);
	    c.gridx+=3;c.gridwidth = 1;
		panelSuperior.add(comboIdade,c);
		c.gridwidth = 1;c.gridy++;c.gridx = 0;
		panelSuperior.add(labelPeso,c);
		c.gridx++;c.gridwidth = 4;
		panelSuperior.add(ComponenteFactory.novoJPanelFlowLayout(0,0,0,new Component[] {txtPeso,new JLabel(" kg")}),c);
	    c.gridx+=4;c.gridwidth = 1;
	    labelAltura.setBorder(bordaEspaco);
		panelSuperior.add(labelAltura,c);
		c.gridx++;c.gridwidth = 3;
		JPanel pFlow = new JPanel(new GridBagLayout());
		// O txtAltura deve ficar junto com o label " m"
		pFlow.add(txtAltura);
		pFlow.add(new JLabel(" m"));
		panelSuperior.add(pFlow , c);
		c.gridy++;c.gridx = 0;c.gridwidth = 1;
		panelSuperior.add(labelCor,c);
		c.gridx++;c.gridwidth = 4;
		panelSuperior.add(comboCor,c);
	    c.gridx+=4;c.gridwidth = 1;
	    labelPelagem.setBorder(bordaEspaco);
		panelSuperior.add(labelPelagem,c);
		c.gridx++;c.gridwidth = 3;
		panelSuperior.add(txtPelagem,c);
		c.gridy++;c.gridx = 0;c.gridwidth = 1;
		panelSuperior.add(labelEspecie,c);
		c.gridx++;c.insets = iRight;
		panelSuperior.add(txtCodEspecie,c);
		c.gridx++;c.insets = iLeft;
		panelSuperior.add(bBuscaEspecie,c);
		c.gridx++;c.insets = i;c.gridwidth = 5;
		panelSuperior.add(txtDescEspecie,c);
		c.gridx+=5;c.gridwidth = 1;
		panelSuperior.add(labelRaca,c);
		c.gridx++;c.insets = iRight;c.gridwidth = 2;
		panelSuperior.add(txtCodRaca,c);
		c.gridx+=2;c.insets = iLeft;c.gridwidth = 1;
		panelSuperior.add(bBuscaRaca,c);
		c.gridx++;c.insets = i;c.gridwidth = 2;c.fill = GridBagConstraints.HORIZONTAL;
		panelSuperior.add(txtDescRaca,c);
		c.fill = GridBagConstraints.HORIZONTAL;c.gridwidth = 1;
		c.gridy++;c.gridx = 0;
		panelSuperior.add(labelObservacao,c);
		c.gridx++;c.gridwidth = 13;
		panelSuperior.add(scrollObs,c);
		c.gridwidth = 1;
		c.gridy++;c.gridx = 0;
		panelSuperior.add(labelClinico,c);
		c.gridx++;c.gridwidth = 13;
		panelSuperior.add(scrollClinico,c);
		c.gridwidth = 1;
		// This empty cell at column 14 spans all 9 rows (0 to 8). It is the only cell with weight,
		// so it takes all extra width and height and keeps the fields packed to the top-left. The
		// fields span columns 0 to 13, so it never overlaps them.
		c.gridheight = 9;c.gridy = 0;c.gridx = 14;c.fill = GridBagConstraints.BOTH;c.weightx = 1;c.weighty = 1;
		panelSuperior.add(new JPanel(),c); // Espaco em branco
		// gridheight is still 9 from the filler, so the photo also spans every row, in column 15.
		c.gridwidth = 1;c.gridy = 0;c.gridx++;c.fill = GridBagConstraints.NONE;c.weightx = 0;c.weighty = 0;
		panelSuperior.add(labelFoto,c);
    }

    private void configPanelSuperiorAlimento() {
    	GridBagConstraints c = new GridBagConstraints();
    	c.anchor = GridBagConstraints.WEST;
    	Insets i = new Insets(0,1,0,1);
    	c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;
	    		
		c.gridx = 0; c.gridy = 0;
		if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
			panelSuperior.add(labelFilial, c);
			c.gridx++;
			panelSuperior.add(textFilial, c);
			c.gridx++;
			panelSuperior.add(buttonFilial, c);
		
			// In this layout the branch fields get their own row, and the code moves down to the
			// next one.
			c.gridy++;
			c.gridx = 0;
		}
		panelSuperior.add(labelCodigo, c);
		c.gridx++;
		panelSuperior.add(txtCodigo, c);
		
		c.gridx++;
		// Spans columns 2 to 9, so its right edge lines up with txtNome (column 1, width 9).
		c.gridwidth = 8;
		c.anchor = GridBagConstraints.EAST;
		JPanel panelTmp = new JPanel(new BorderLayout());
		// The small preferred width keeps this panel from widening the grid columns. Fill
		// HORIZONTAL then stretches it over the 8 columns.
		panelTmp.setPreferredSize(new Dimension(10,20));
		panelTmp.setMinimumSize(new Dimension(10,20));
		panelSuperior.add(panelTmp, c);

		// BorderLayout gives EAST its preferred width, so the date/time box stays 240 wide and the
		// Pessoa selector gets the rest.
		panelDataHora.setPreferredSize(new Dimension(240,20));
		panelTmp.add(ComponenteFactory.novoJPanelFlowLayout(0,2,0, new Component[] {labelPessoa,comboPessoa}));
		panelTmp.add(panelDataHora, BorderLayout.EAST);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		panelSuperior.add(labelNome, c);
		c.gridx++;
		c.gridwidth = 9;
		panelSuperior.add(txtNome, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelSuperior.add(labelRazaoSocial, c);
		c.gridx++;
		c.gridwidth = 9;
		panelSuperior.add(txtRazaoSocial, c);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;

		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelCNPJ, c);
		c.gridx++;
		c.gridwidth = 3;
		panelSuperior.add(txtCNPJ, c);
		c.gridx+=3;
		c.gridwidth = 1;
		panelSuperior.add(labelIE, c);
		c.gridx++;
		c.gridwidth = 2;
		panelSuperior.add(txtIE, c);
		
		c.gridx++;
		c.gridwidth = 1;
		panelSuperior.add(labelSIF, c);
		c.gridx++;
		panelSuperior.add(txtSIF, c);

		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelEmail, c);
		c.gridx++;
		c.gridwidth = 9;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelSuperior.add(txtEmail, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelSuperior.add(labelFone, c);
		c.gridx++;
		c.gridwidth = 3;
		panelSuperior.add(txtFone, c);
		c.gridx+=3;
		c.gridwidth = 1;
		panelSuperior.add(labelFax,c);
		c.gridx++;
		panelSuperior.add(txtFax,c);
		c.gridx++;
		c.gridwidth = 1;
		panelSuperior.add(labelCelular,c);
		c.gridx++;
		panelSuperior.add(txtCelular,c);
		c.gridx++;
		c.gridwidth = 1;
		buttonSenhaWeb.setMargin(new Insets(0, 1, 0, 1));
		panelSuperior.add(buttonSenhaWeb,c);
		c.gridx++;
		panelSuperior.add(checkNaoEnviarSms, c);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelObservacao,c);
		c.gridx++;
		c.gridwidth = 8;
		panelSuperior.add(scrollObs,c);

		JPanel panelChecks = new JPanel(new GridBagLayout());
		GridBagConstraints constraintsChecks = new GridBagConstraints();
		// gridx starts as GridBagConstraints.RELATIVE (-1), so this increment puts the check boxes
		// in column 0.
		constraintsChecks.gridx++;
		constraintsChecks.gridy = 0;
		constraintsChecks.fill = GridBagConstraints.BOTH;
		panelChecks.add(checkNaoEnviarEmail, constraintsChecks);		
		constraintsChecks.gridy++;
		panelChecks.add(checkNaoEnviarWhatsApp, constraintsChecks);
		// Places the check boxes just right of scrollObs, which covers columns 1 to 8.
		c.gridx+=8;
		panelSuperior.add(panelChecks, c);
		
		c.fill = GridBagConstraints.BOTH;c.weightx = 1;c.weighty = 1;
		panelSuperior.add(new JPanel(),c); // Espaco em branco
		
		// The label shows only for tipoFilialPadrao "A", but the combo is hidden only for "C". For
		// other values the combo appears without its label.
		labelPessoa.setVisible(Variaveis.tipoFilialPadrao.equals("A"));
		comboPessoa.setVisible(!Variaveis.tipoFilialPadrao.equals("C"));

		// Troca os rotulos e a mascara do documento conforme o tipo de pessoa
		comboPessoa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only an exact text match with the "F" type selects CPF/RG. Any other item falls
				// to CNPJ/IE.
				if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F"))) {
					labelCNPJ.setText("CPF:");
					labelIE.setText("RG:");
					ComponenteUtils.novaMascaraCPF("###.###.###-##", txtCNPJ);
					// 14 is the length of the CPF mask "###.###.###-##".
					txtCNPJ.configParaCPF(14,8);
				}
				else {
					labelCNPJ.setText("CNPJ:");
					labelIE.setText("IE:");
					ComponenteUtils.novaMascaraCPF("##.###.###/####-##", txtCNPJ);
					// 18 is the length of the CNPJ mask "##.###.###/####-##", the same size the
					// field is created with.
					txtCNPJ.configParaCNPJ(18,7);
				}
				// Clears the field so digits typed under the previous mask are not kept under the
				// new one.
				txtCNPJ.clear();
			}
		});	
    }
}
