package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Patient registration form. This part lays out the address tab in two variants. Both use
 * GridBagLayout, with each row's label in column 0.
 */
public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro
{
	/**
	 * getPanelEndereco and getPanelEnderecoAlimentos both add their components and a
	 * shown-listener to this one panel instance.
	 */
	JPanel panelEndereco = new JPanel(new GridBagLayout());
	JLabel labelEndereco = new JLabel();
	JLabel labelNumero = new JLabel();
	JLabel labelComplemento = new JLabel();
	JLabel labelPontoReferencia= new JLabel();
	JLabel labelProcedencia = new JLabel();
	JLabel labelBairro = new JLabel();
	JLabel labelCEP = new JLabel();
	JLabel labelCidade = new JLabel();
	TTextField txtEndereco = new TTextField(80);
	TTextField txtNumero = new TTextField(15);
	TTextField txtComplemento = new TTextField(50);
	TTextField txtPontoReferencia = new TTextField(100);
	TTextField txtProcedencia = new TTextField(100);
	TTextField txtCodBairro = new TTextField(5);
	TTextField txtCEP = new TTextField(9, 9);
	JButton bBuscaCep = new JButton();
	JButton bBuscaBairro = new JButton();
	TTextField txtDescBairro = new TTextField();
	TTextField txtCodCidade = new TTextField(5, 1);
	JButton bBuscaCidade = new JButton();
	TTextField txtDescCidade = new TTextField();
	JLabel labelFone = new JLabel();
	JLabel labelCelular = new JLabel();
	JLabel labelCelularWhatsApp = new JLabel();
	JLabel labelFax = new JLabel();
	JLabel labelComercial = new JLabel();
	/**
	 * The phone mask is read from ParametrosGerais when each field is constructed, that is, once
	 * per form instance.
	 */
	TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	TTextFieldTelefone txtCelular = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	TTextFieldTelefone txtCelularWhatsApp = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	TTextFieldTelefone txtComercial = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	JLabel labelContato = new JLabel();
	TTextField txtContato = new TTextField(50);
	JLabel labelFoneContato = new JLabel();
	TTextFieldTelefone txtFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	/**
	 * Billing needs its own combo: a Swing component can have only one parent, and the two combos
	 * keep separate selections.
	 */
	JComboBox comboTipoLogradouro = new JComboBox(Tipos.arrayTiposLogradouro);
	JComboBox comboTipoLogradouroCobranca = new JComboBox(Tipos.arrayTiposLogradouro);
	JPanel panelCobranca = new JPanel(new GridBagLayout());
	JLabel labelEnderecoCob = new JLabel();
	JLabel labelNumeroCob = new JLabel();
	JLabel labelComplementoCob = new JLabel();
	JLabel labelBairroCob = new JLabel();
	JLabel labelCEPCob = new JLabel();
	JLabel labelCidadeCob = new JLabel();
	TTextField txtEnderecoCob = new TTextField(80);
	TTextField txtNumeroCob = new TTextField(15);
	TTextField txtComplementoCob = new TTextField(50);
	TTextField txtCodBairroCob = new TTextField(5);
	TTextField txtCEPCob = new TTextField(9, 9);
	JButton bBuscaCepCob = new JButton();
	JButton bBuscaBairroCob = new JButton();
	TTextField txtDescBairroCob = new TTextField();
	TTextField txtCodCidadeCob = new TTextField(5, 1);
	JButton bBuscaCidadeCob = new JButton();
	TTextField txtDescCidadeCob = new TTextField();
	JLabel labelContatoCob = new JLabel();
	TTextField txtContatoCob = new TTextField(50);
	JLabel labelFoneContatoCob = new JLabel();
	TTextFieldTelefone txtFoneContatoCob = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	
	/**
	 * A 10-pixel empty left border shared by several labels. An empty border keeps no
	 * per-component state, so one instance can serve them all.
	 */
	Border bordaEspaco = BorderFactory.createEmptyBorder(0, 10, 0, 0);

	
	/**
	 * Builds the address tab: street, complement, reference, Procedencia, neighbourhood with CEP,
	 * city, phones, contact, then a filler row. Returns the shared panelEndereco field.
	 */
	private JPanel getPanelEndereco()
	{
		Insets i = new Insets(0,1,0,1);
		
		// iLeft and iRight hold the same values as i. Changing one affects only the code fields
		// and search buttons placed with it.
		Insets iLeft = new Insets(0,1,0,1);
		Insets iRight = new Insets(0,1,0,1);

		
		// Focus goes to the street field each time the panel is shown, but only while that field
		// is enabled.
		panelEndereco.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				if (txtEndereco.isEnabled())
				{
					txtEndereco.grabFocus();
				}
			}
		});
		
		panelEndereco.setBorder(ScreenUtil.criarBordaVazia());

		// One constraints object is reused for every cell. GridBagLayout keeps its own copy on
		// each add, so later changes to c do not move cells already placed.
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;

		// Column plan: label 0, logradouro type 1-3, street 4-7, number label 8, number 9-10. That
		// gives 11 columns, which later rows must match; the full-width fields start at 1 with
		// gridwidth 10.
		c.gridx=0;
		c.gridy=0;
		
		// Linha Endereco
		panelEndereco.add(labelEndereco, c);
		c.gridx++;
		c.gridwidth=3;
		panelEndereco.add(comboTipoLogradouro, c);
		c.gridx+=3;
		c.gridwidth=4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtEndereco, c); // Endereco
		c.gridx += 4;
		c.gridwidth = 1;
		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelEndereco.add(labelNumero, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridwidth = 2;
		panelEndereco.add(txtNumero, c); // Numero
		
		c.gridy++;
		c.gridx = 0;

		c.gridwidth = 1;
		c.weightx = 0;
		panelEndereco.add(labelComplemento, c); // Label Complemento
		c.gridx++;

		c.gridwidth = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtComplemento, c); // Complemento
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelEndereco.add(labelPontoReferencia, c); // Label Ponto de referencia
		c.gridx++;
		c.gridwidth = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtPontoReferencia, c); // Ponto de referencia
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelEndereco.add(labelProcedencia, c); // Procedencia
		c.gridx++;
		c.gridwidth = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtProcedencia, c); // Procedencia
		
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// Linha BAIRRO

		panelEndereco.add(labelBairro, c);
		c.gridx++;
		c.insets = iRight;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelEndereco.add(txtCodBairro, c); // Codigo Bairro
		c.gridx++;
		c.insets = iLeft;
		c.fill = GridBagConstraints.NONE;
		panelEndereco.add(bBuscaBairro, c); // Botao bairro
		c.gridx++;
		c.insets = i;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtDescBairro, c); // Descricao Bairro
		// Fill and weight are reset so the CEP label keeps its natural width and only the
		// description and CEP field stretch.
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		
		c.gridx += 5;
		c.gridwidth = 1;
		panelEndereco.add(labelCEP, c); //  Label CEP

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtCEP, c); // CEP
	
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;

		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(bBuscaCep, c); // Botao CEP
	
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// Linha CIDADE
		panelEndereco.add(labelCidade, c);
		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(txtCodCidade, c); // Codigo cidade
		c.gridx++;
		c.insets = iLeft;
		panelEndereco.add(bBuscaCidade, c); // Botao cidade
		c.gridx++;
		c.insets = i;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtDescCidade, c); // Descricao Cidade

		// Linha Fone
		c.gridy++;
		// Fill stays NONE for the phone rows, so those fields keep their preferred width instead
		// of stretching.
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelEndereco.add(labelFone, c); // Fone
		c.gridx++;
		c.gridwidth = 3;
		panelEndereco.add(txtFone, c); // Fone
		c.gridx += 3;
		// txtCelular takes a single column (5). When the WhatsApp pair is present, it continues at
		// column 6 and columns 7-9.
		c.gridwidth = 1;
		panelEndereco.add(labelCelular, c); // Celular
		c.gridx++;
		
		panelEndereco.add(txtCelular, c); // Celular
		
		
		// The WhatsApp label and field are placed only when tipoFilialPadrao equals "C" exactly,
		// case-sensitive. Otherwise they never appear. tipoFilialPadrao must not be null here.
		if(Variaveis.tipoFilialPadrao.equals("C")){
			
			c.gridx++;
			panelEndereco.add(labelCelularWhatsApp, c); // Celular whatsApp
			c.gridx++;
			c.gridwidth = 3;
			panelEndereco.add(txtCelularWhatsApp, c); // Celular whatsapp
		}
		
		// Linha Fax
		c.gridy++;
		c.gridx = 0;
		// This reset matters because gridwidth is still 3 after the WhatsApp field.
		c.gridwidth=1;
		panelEndereco.add(labelFax, c); // Fax
		c.gridx++;
		c.gridwidth = 3;
		panelEndereco.add(txtFax, c); // Fax
		c.gridx += 3;
		c.gridwidth = 1;
		panelEndereco.add(labelComercial, c); // Comercial
		c.gridx++;
		panelEndereco.add(txtComercial, c); // Comercial

		// Linha Contato
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelEndereco.add(labelContato, c); // Contato
		c.gridx++;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtContato, c); // Contato
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridx += 5;
		c.gridwidth = 1;
		panelEndereco.add(labelFoneContato, c); // Telefone do contato
		c.gridx++;
		panelEndereco.add(txtFoneContato, c); // Telefone do contato

		// Linha heranca
		// Para colocar tudo pra cima.
		c.gridy++;
		c.gridx = 0;
		// The filler spans all 12 columns and is the only cell in this panel with a nonzero
		// weighty.
		c.gridwidth = 12;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelEndereco.add(new JPanel(), c);

		return panelEndereco;
	}

	/**
	 * Compact variant with zero insets. It has no Procedencia, phone or contact rows in the main
	 * block, and a titled Cobrança panel for the billing address below. Returns panelEndereco with
	 * panelCobranca nested inside.
	 */
	private JPanel getPanelEnderecoAlimentos()
	{
		Insets i = new Insets(0,0,0,0);
		Insets iLeft = new Insets(0,0,0,0);
		Insets iRight = new Insets(0,0,0,0);
		
		panelEndereco.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				if (txtEndereco.isEnabled())
				{
					txtEndereco.grabFocus();
				}
			}
		});
		
		panelEndereco.setBorder(ScreenUtil.criarBordaVazia());
	
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx=0;
		c.gridy=0;
		
		// Linha Endereco
		panelEndereco.add(labelEndereco, c);
		c.gridx++;
		panelEndereco.add(comboTipoLogradouro);
		
		c.gridx++;
		c.gridwidth = 4;
		c.weightx = 1.0;
		panelEndereco.add(txtEndereco, c); // Endereco
		
		c.gridx += 4;
		c.weightx = 0;
		c.gridwidth = 1;
		// Insets are zero in this variant, so this left border is the only gap between the street
		// field and the number label.
		labelNumero.setBorder(bordaEspaco);
		panelEndereco.add(labelNumero, c); // Label numero
		
		c.gridx++;
		c.gridwidth = 2;
		panelEndereco.add(txtNumero, c); // Numero
		
		// Linha complemento
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelEndereco.add(labelComplemento, c); // Label Complemento
		
		c.gridx++;
		c.gridwidth = 8;
		panelEndereco.add(txtComplemento, c); // Complemento
		
		// Linha ponto de referencia
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelEndereco.add(labelPontoReferencia, c); // Label Ponto de referencia
		
		c.gridx++;
		c.gridwidth = 8;
		panelEndereco.add(txtPontoReferencia, c); // Ponto de referencia

		// Linha Bairro
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelEndereco.add(labelBairro, c); // Label Bairro

		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(txtCodBairro, c); // Codigo Bairro
		
		c.gridx++;
		c.insets = iLeft;
		panelEndereco.add(bBuscaBairro, c); // Botao bairro
		
		c.gridx++;
		c.insets = i;
		c.gridwidth = 3;
		panelEndereco.add(txtDescBairro, c); // Descricao Bairro
		
		c.gridx += 3;
		c.gridwidth = 1;
		labelCEP.setBorder(bordaEspaco);
		panelEndereco.add(labelCEP, c); // Label CEP
		
		c.gridx++;
		panelEndereco.add(txtCEP, c); // CEP
		
		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(bBuscaCep, c); // Botao CEP

		// Linha CIDADE
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;

		panelEndereco.add(labelCidade, c); // Label cidade
		
		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(txtCodCidade, c); // Codigo cidade
		
		c.gridx++;
		c.insets = iLeft;
		panelEndereco.add(bBuscaCidade, c); // Botao cidade
		
		c.gridx++;
		c.insets = i;
		c.gridwidth = 6;
		panelEndereco.add(txtDescCidade, c); // Descricao Cidade

		// Panel cobranca
		
		panelCobranca.setBorder(BorderFactory.createTitledBorder("Cobrança"));
		
		// panelCobranca is the last row and the only cell with weighty 1.0, so it takes all spare
		// height. No separate filler is needed in panelEndereco.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelEndereco.add(panelCobranca, c);
		
		// Linha endereco
		c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx=0;
		c.gridy=0;
		c.gridwidth = 1;
		panelCobranca.add(labelEnderecoCob, c);
		c.gridx++;
		panelCobranca.add(comboTipoLogradouroCobranca);
		
		c.gridx++;
		c.gridwidth = 4;
		c.weightx = 1.0;
		panelCobranca.add(txtEnderecoCob, c); // Endereco
		
		c.gridx += 4;
		c.weightx = 0;
		c.gridwidth = 1;
		labelNumeroCob.setBorder(bordaEspaco);
		panelCobranca.add(labelNumeroCob, c); // Label numero
		
		c.gridx++;
		c.gridwidth = 2;
		panelCobranca.add(txtNumeroCob, c); // Numero
		
		// Linha complemento
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelCobranca.add(labelComplementoCob, c); // Label Complemento
		
		c.gridx++;
		c.gridwidth = 8;
		panelCobranca.add(txtComplementoCob, c); // Complemento
		
		// Linha Bairro
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelCobranca.add(labelBairroCob, c); // Label Bairro cob

		c.gridx++;
		c.insets = iRight;
		panelCobranca.add(txtCodBairroCob, c); // Codigo Bairro
		
		c.gridx++;
		c.insets = iLeft;
		panelCobranca.add(bBuscaBairroCob, c); // Botao bairro
		
		c.gridx++;
		c.insets = i;
		c.gridwidth = 3;
		panelCobranca.add(txtDescBairroCob, c); // Descricao Bairro
		
		c.gridx += 3;
		c.gridwidth = 1;
		labelCEPCob.setBorder(bordaEspaco);
		panelCobranca.add(labelCEPCob, c); // Label CEP
		
		c.gridx++;
		panelCobranca.add(txtCEPCob, c); // CEP
		
		c.gridx++;
		c.insets = iRight;
		panelCobranca.add(bBuscaCepCob, c); // Botao CEP

		// Linha CIDADE
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;

		panelCobranca.add(labelCidadeCob, c); // Label cidade
		
		c.gridx++;
		c.insets = iRight;
		panelCobranca.add(txtCodCidadeCob, c); // Codigo cidade
		
		c.gridx++;
		c.insets = iLeft;
		panelCobranca.add(bBuscaCidadeCob, c); // Botao cidade
		
		c.gridx++;
		c.insets = i;
		c.gridwidth = 6;
		panelCobranca.add(txtDescCidadeCob, c); // Descricao Cidade

		// Linha Contato
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelCobranca.add(labelContatoCob, c); // Contato
		
		c.gridx++;
		c.gridwidth = 5;
		panelCobranca.add(txtContatoCob, c); // Contato

		c.gridx += 5;
		c.gridwidth = 1;
		// Same left gap as the number and CEP labels, since insets here are zero.
		labelFoneContatoCob.setBorder(bordaEspaco);
		panelCobranca.add(labelFoneContatoCob, c); // Telefone do contato
		
		c.gridx++;
		// Width 2 puts the contact phone in columns 7-8, the same columns as the number field in
		// the first billing row.
		c.gridwidth = 2;
		panelCobranca.add(txtFoneContatoCob, c); // Telefone do contato

		// Linha heranca
		// Para colocar tudo pra cima.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelCobranca.add(new JPanel(), c);

		return panelEndereco;
	}

}
