/*
 * Shows a modal dialog that names a request, its patient and an exam, and collects a diuresis
 * volume in millilitres. The caller builds it with the codes and the name, may preset the volume
 * with setVolumeDiurese, and reads the typed text back with getVolumeDiurese. acaoOk refuses an
 * empty value.
 */
package evtevex.laboratorio.triagem.externo.exportadores.sf;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class JanelaDados extends AbstractDialogoOKCancelar {

	private JPanel panelExame;
	private JPanel panelDados;	
	private JLabel labelExame;
	private JLabel labelRequisicao;
	private TTextField textVolume;
	
	/**
	 * Puts the header panel (request line, then exam line) at the top and the volume row in the
	 * centre, asks for focus on the volume field, and packs the dialog to fit.
	 */
	public JanelaDados(String codigoReq, String codigoExame, String nomePac) {
		super(Laboratorio.getInstancia(), "Dados Adicionais");
		
		this.panelExame = new JPanel(new GridBagLayout());
		this.panelDados = new JPanel(new GridBagLayout());
		this.labelExame = new JLabel();
		this.labelRequisicao = new JLabel();
		this.textVolume = ComponenteFactory.novoTTextField(4, 1);
		this.setModal(true);
		this.setLocationRelativeTo(getOwner());
		
		labelExame.setText("Exame: " + codigoExame);
		labelRequisicao.setText("Requisição:" + codigoReq + " - " + nomePac);
	
		this.getPanelCentral().setLayout(new BorderLayout());
		this.getPanelCentral().add(panelDados, BorderLayout.CENTER);
		this.getPanelCentral().add(panelExame, BorderLayout.NORTH);
		GridBagConstraints c = new GridBagConstraints();
		panelExame.setLayout(new GridBagLayout());
		
		textVolume.setPreferredSize(new Dimension(100, 20));		
		
		c = new GridBagConstraints();
		// Both header labels use one constraints object and only gridy changes, so the request
		// line lands in row 0 and the exam line in row 1.
		GridBagConstraints restricaoExame = c;		
		restricaoExame.anchor = GridBagConstraints.WEST;
		
		restricaoExame.gridx = 0;
		restricaoExame.gridy = 0;		
		panelExame.add(labelRequisicao, restricaoExame);
		restricaoExame.gridy++;
		panelExame.add(labelExame, restricaoExame);
		
		panelDados.setLayout(new GridBagLayout());
		
		c = new GridBagConstraints();
		GridBagConstraints restricaoDados = c;
		restricaoDados.anchor = GridBagConstraints.WEST;
		restricaoDados.gridx = 0;
		restricaoDados.weightx = 0;
		// restricaoDados, restricaoRotulo and restricaoVolume are all the same object c.
		// GridBagLayout copies the constraints when a component is added, so the label keeps gridx
		// 0 and no fill. The later gridx 1, weightx 1 and horizontal fill apply only to the text
		// field, which then stretches with the dialog width.
		GridBagConstraints restricaoRotulo = c;
		restricaoRotulo.fill = GridBagConstraints.NONE;
		panelDados.add(new JLabel("Volume diurese (ml)"), restricaoRotulo);
		restricaoDados.gridx = 1;
		restricaoDados.weightx = 1;
		GridBagConstraints restricaoVolume = c;
		restricaoVolume.fill = GridBagConstraints.HORIZONTAL;
		
		panelDados.add(textVolume, restricaoVolume);	

		ScreenUtil.requisitarFoco(textVolume);
		this.pack();
		
	}
	
	public void setVolumeDiurese(String volume){
		this.textVolume.setText(volume);
	}
	
	public String getVolumeDiurese() {
		return this.textVolume.getText();
	}

	@Override
	protected boolean acaoOk() {
		// When Funcoes.textoVazio reports the text empty, an error message is shown and false is
		// returned; any other text, numeric or not, returns true.
		if(Funcoes.textoVazio(getVolumeDiurese())) {
			Funcoes.mensagem(this, "O volume de diurese deve ser informado", Funcoes.MENSAGEM_ERRO);
			return false;			
		}
		return true;
	}
	

}
