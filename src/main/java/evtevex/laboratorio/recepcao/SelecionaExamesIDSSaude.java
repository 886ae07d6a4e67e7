/*
 * A modal picker for the local exam that corresponds to an exam described by a TExaAge. setExames
 * fills the grid from Registro records, keeping each Registro as a sixth value beyond the five
 * headers. It also copies the TExaAge's SUS procedure, description, code and acronym into
 * read-only fields. getExame returns the Registro of the selected row. The Cancel button is
 * hidden, and OK with no selection shows a warning instead of closing.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.tempuri.TAgeExa;
import org.tempuri.TExaAge;

public class SelecionaExamesIDSSaude extends AbstractDialogoOKCancelar implements ActionListener {
	
	JLabel labelIDS = new JLabel("Código IDS:");
	JLabel labelSigla = new JLabel("Sigla:");
	JLabel labelDescricao = new JLabel("Descrição:");
	JLabel labelCodigoSUS = new JLabel("Cód. SUS:");
	
	TTextField textIDS = new TTextField(50, TTextField.TEXTO);
	TTextField textSigla = new TTextField(20, TTextField.TEXTO);
	TTextField textDescricao = new TTextField(200, TTextField.TEXTO);
	TTextField textCodigoSUS = new TTextField(100, TTextField.TEXTO);
	
	ModeloGridTable modeloExames = new ModeloGridTable(new String[] {"Cód.","Descrição","Modelo","Metodologia","Material"});
	JTable tableExames = new JTable(modeloExames);
	JScrollPane scrollExames = new JScrollPane(tableExames);
	
	final int COLUNA_CODIGO = 0;
	final int COLUNA_DESCRICAO = 1;
	final int COLUNA_MODELO = 2;
	final int COLUNA_METODOLOGIA = 3;
	final int COLUNA_MATERIAL = 4;
	
	public static SelecionaExamesIDSSaude novaInstancia(Object owner) {
		// Returns null when the owner is neither a Frame nor a Dialog, which includes a null
		// owner.
		if(owner instanceof Frame) {
			return new SelecionaExamesIDSSaude((Frame) owner);
		} else if(owner instanceof Dialog) {
			return new SelecionaExamesIDSSaude((Dialog) owner);
		}
		return null;
	}
	
	public SelecionaExamesIDSSaude(Frame owner) {
		super(owner, "Selecione o exame correspondente");
		iniciar();
		// Called after iniciar has set the 750x300 size, so the centring uses the final
		// dimensions.
		this.setLocationRelativeTo(owner);
	}
	
	public SelecionaExamesIDSSaude(Dialog owner) {
		super(owner, "Selecione o exame correspondente");
		iniciar();
		this.setLocationRelativeTo(owner);
	}
	
	private void iniciar() {
		setSize(new Dimension(750, 300));
		setResizable(false);
		
		// The small preferred size keeps the scroll pane from forcing the window larger. The BOTH
		// fill and weights below make it take the remaining space.
		scrollExames.setPreferredSize(new Dimension(20, 20));
		textIDS.setPreferredSize(new Dimension(20, 20));
		textDescricao.setPreferredSize(new Dimension(110, 20));
		textDescricao.setMinimumSize(textDescricao.getPreferredSize());
		textSigla.setPreferredSize(new Dimension(20, 20));
		textSigla.setMinimumSize(textSigla.getPreferredSize());
		textCodigoSUS.setPreferredSize(new Dimension(200, 20));
		textCodigoSUS.setMinimumSize(textCodigoSUS.getPreferredSize());
		modeloExames.setColumnSize(new int[] {70,0,150,150,150}, tableExames);
		
		JPanel panel = this.getPanelCentral();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(1, 1, 0, 0);
		panel.add(labelIDS, constraints);
		
		// Row 0 holds, left to right, the IDS label and field, then the acronym label and field,
		// each placed by advancing gridx.
		constraints.gridx++;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		panel.add(textIDS, constraints);
		
		
		constraints.fill = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.gridx++;
		constraints.insets = new Insets(1, 20, 0, 0);
		constraints.weightx = 0;
		panel.add(labelSigla, constraints);
		
		constraints.gridx++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(1, 1, 0, 0);
		panel.add(textSigla, constraints);
		
		constraints.fill = GridBagConstraints.WEST;
		// Row 1 restarts at column 0 with the description label and field, followed by the SUS
		// label and field.
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.insets = new Insets(1, 1, 0, 0);
		panel.add(labelDescricao, constraints);

		constraints.gridx++;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(1, 1, 0, 0);
		panel.add(textDescricao, constraints);
		
		
		constraints.fill = GridBagConstraints.WEST;
		constraints.gridx++;
		constraints.insets = new Insets(0, 20, 0, 0);
		panel.add(labelCodigoSUS, constraints);
		
		constraints.gridx++;
		constraints.insets = new Insets(1, 1, 0, 0);
		panel.add(textCodigoSUS, constraints);
		
		constraints.gridx++;
		
		constraints.gridy++;
		constraints.gridx = 0;
		// A gridwidth of 10 lets the grid span every column used by the two rows above.
		constraints.gridwidth = 10;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.insets = new Insets(10, 0, 0, 0);
		panel.add(scrollExames, constraints);
		
		// The four fields only display data filled by setExames and cannot be edited.
		textCodigoSUS.setEditable(false);
		textDescricao.setEditable(false);
		textIDS.setEditable(false);
		textSigla.setEditable(false);
		
		// With cancelling turned off and the Cancel button hidden, OK is the only button the user
		// sees.
		setUsuarioPodeCancelar(false);
		buttonCancelar.setVisible(false);
		ScreenUtil.requisitarFoco(textIDS);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		
		// OK with no selected row warns over the Laboratorio window and returns before the base
		// handler, so the dialog stays open.
		if(o == buttonOK && tableExames.getSelectedRow()<0) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Selecione o exame correspondente.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		super.actionPerformed(e);
	}
	
	public void setExames(List<Registro> exames) {
		// Rows from an earlier call are discarded, so the grid shows only the current list.
		modeloExames.clear();
		for(Registro registro : exames) {
			ExameVO exameVO = (ExameVO) registro.getValor("objetoExame");
			TExaAge exame = (TExaAge) registro.getValor("exame");
			TAgeExa tAgeExa = (TAgeExa) registro.getValor("tAgeExa");
			
			// The Registro itself is appended as a sixth value past the five headers, and getExame
			// reads it back at index 5.
			modeloExames.addLine(new Object[]{exameVO.getCodigo(),registro.getValor("exa_descricao"),registro.getValor("lay_descricao"),registro.getValor("met_descricao"),registro.getValor("mco_descricao"),registro});
			
			// These fields are overwritten on every pass, so they end up showing the TExaAge of
			// the last record. The "" prefix turns the numeric values into text.
			textCodigoSUS.setText(""+exame.getProcedimentoSUS());
			textDescricao.setText(exame.getDescricao());
			textIDS.setText(""+exame.getCodigo());
			textSigla.setText(exame.getSigla());
			
		}
		
		// The first row is preselected so OK can be pressed right away.
		tableExames.getSelectionModel().setSelectionInterval(0, 0);
	}
	
	public Registro getExame() {
		// Returns null when no row is selected.
		if(tableExames.getSelectedRow()>=0) {
			return (Registro)modeloExames.getValueAt(tableExames.getSelectedRow(), 5);
		}
		
		return null;
	}
	
}
