/*
 * A dialog where the user picks one of three ways to look up exam requests: by request identifier,
 * by patient CPF or by patient CNS. The three radio buttons share one group and one listener, and
 * each change runs controlaCampos, which empties every field and leaves only the chosen one
 * enabled and focused. When the user confirms, acaoOk checks the chosen field, and the caller then
 * reads all three values through getValorConsulta.
 */
package evtevex.integracaooperadoras.sistemas.ipmsaude;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ConsultaRequisicao extends AbstractDialogoOKCancelar {
	/**
	 * Used only by novaInstancia; the constructors take their own titulo parameter, which hides
	 * this field.
	 */
	private static String titulo = "Consultar requisição de exames no IPM-Saúde";
	private TTextField txtRequisicao = new TTextField(10, TTextField.INTEIRO);
	private TTextField txtCPF = new TTextField(11, TTextField.INTEIRO);
	private TTextField txtCNS = new TTextField(15);
	//Radios
	private JRadioButton radioButtonRequisicao = 
		new JRadioButton("Consultar código identificador da requisição", true);
	private JRadioButton radioButtonCPF = 
		new JRadioButton("Consultar paciente pelo CPF");
	private JRadioButton radioButtonCNS = 
		new JRadioButton("Consultar paciente pelo CNS");
	/**
	 * The group keeps the three options mutually exclusive, and the request option starts
	 * selected.
	 */
	private ButtonGroup buttonGroupConsultar = new ButtonGroup();
	
	/**
	 * Any parent that is not a Dialog is cast to Frame, so a parent of another type throws
	 * ClassCastException; a null parent goes to the Frame constructor.
	 */
	public static ConsultaRequisicao novaInstancia(Object pai){
		if(pai instanceof Dialog)
			return new ConsultaRequisicao((Dialog)pai, titulo);
		else
			return new ConsultaRequisicao((Frame)pai, titulo);
	}
	
	public ConsultaRequisicao(Dialog pai, String titulo) {
		super(pai, titulo);
		montarTela();
	}
	
	public ConsultaRequisicao(Frame pai, String titulo) {
		super(pai, titulo);
		montarTela();
	}

	private void montarTela() {
		this.setResizable(false);
		this.setSize(new Dimension(380, 240));
		ScreenUtil.centralizar(this);
		
		this.buttonGroupConsultar.add(this.radioButtonRequisicao);
		this.buttonGroupConsultar.add(this.radioButtonCPF);
		this.buttonGroupConsultar.add(this.radioButtonCNS);
		
		getBotaoOK().setText("Consultar");
		
		// Runs once at build time, so the dialog opens with only txtRequisicao enabled, because
		// radioButtonRequisicao is created selected.
		controlaCampos();
		montaListeners();
		
		getPanelCentral().setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 1, 0, 0);
		c.weightx = 1;
		c.weighty = 0;
		
		getPanelCentral().add(this.radioButtonRequisicao, c);
		c.gridy++;
		getPanelCentral().add(this.txtRequisicao, c);
		c.gridy++;
		getPanelCentral().add(this.radioButtonCPF, c);
		c.gridy++;
		getPanelCentral().add(this.txtCPF, c);
		c.gridy++;
		getPanelCentral().add(this.radioButtonCNS, c);
		c.gridy++;
		getPanelCentral().add(this.txtCNS, c);
		
	}
	
	private void montaListeners() {
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Swing fires this even when the user clicks the option that is already selected,
				// so that click also erases whatever was typed in its field.
				if(e.getSource() == radioButtonRequisicao || e.getSource() == radioButtonCPF || e.getSource() == radioButtonCNS)
					controlaCampos();
			}
		};
		
		this.radioButtonRequisicao.addActionListener(actionListener);
		this.radioButtonCPF.addActionListener(actionListener);
		this.radioButtonCNS.addActionListener(actionListener);
	}
	
	/**
	 * Clearing every field before switching means the fields of unselected options hold no text,
	 * since the user cannot type into a disabled field. The final else also covers the case where
	 * no option is selected.
	 */
	private void controlaCampos(){
		limpaCampos();
		this.txtRequisicao.setEnabled(false);
		this.txtCPF.setEnabled(false);
		this.txtCNS.setEnabled(false);
		
		if(this.radioButtonRequisicao.isSelected()){
			this.txtRequisicao.setEnabled(true);
			ScreenUtil.requisitarFoco(this.txtRequisicao);
		}else if(this.radioButtonCPF.isSelected()){
			this.txtCPF.setEnabled(true);
			ScreenUtil.requisitarFoco(this.txtCPF);
		}else{
			this.txtCNS.setEnabled(true);
			ScreenUtil.requisitarFoco(this.txtCNS);
		}
	}
	
	private void limpaCampos(){
		this.txtRequisicao.setText("");
		this.txtCPF.setText("");
		this.txtCNS.setText("");
	}
	
	/**
	 * The order is fixed: index 0 is the request code, 1 the CPF and 2 the CNS, each trimmed; the
	 * entries for unselected options are empty.
	 */
	public String[] getValorConsulta(){
		return new String[]{this.txtRequisicao.getText().trim(),this.txtCPF.getText().trim(),this.txtCNS.getText().trim()}; 
	}
	
	protected boolean acaoOk() {
		// Each test pairs emptiness with its radio button, so only the selected option's field is
		// required.
		if(Funcoes.textoVazio(txtRequisicao) && radioButtonRequisicao.isSelected()){
			Funcoes.mensagem(this, "Informe o código da requisição.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtRequisicao);
			return false;
		}else if(Funcoes.textoVazio(txtCPF) && radioButtonCPF.isSelected()){
			Funcoes.mensagem(this, "Informe o CPF do paciente.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCPF);
			return false;
		}else if(Funcoes.textoVazio(txtCNS) && radioButtonCNS.isSelected()){
			Funcoes.mensagem(this, "Informe o CNS do paciente.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCNS);
			return false;
		}else{
			// The parsed value is thrown away; the call only checks that the code fits in an int.
			// For example, 2147483648 is above Integer.MAX_VALUE and fails here, while CPF and CNS
			// are never parsed.
			try {
				if(this.radioButtonRequisicao.isSelected())
					Integer.parseInt(this.txtRequisicao.getText().trim());
			} catch (Exception e) {
				Funcoes.mensagem(this, "O código identificador informado não é valido.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(this.txtRequisicao);
				return false;
			}
			
		}
		return true;
	}
}
