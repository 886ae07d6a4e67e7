/*
 * Shows a modal-style choice dialog in which the user picks one exam from a list of `Registro`
 * rows that the caller supplies through `setExames`. Each row's `Registro` is kept in the table
 * model next to its visible columns, so `getExame` can hand the chosen record back. The two
 * read-only text fields show the item being matched. The cancel button is hidden, and OK is
 * refused until a table row is selected. Callers build the dialog, call `setExames` and optionally
 * `setGuia` or the text setters, then read `getExame` after it closes.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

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
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class SelecionaExamesUnimed extends AbstractDialogoOKCancelar implements ActionListener {

	
	JLabel labelEvtevex = new JLabel("Código AMB:");
	JLabel labelDescricao = new JLabel("Descrição:");
	
	TTextField textEvtevex = new TTextField(50,TTextField.TEXTO);
	TTextField textDescricao = new TTextField(200,TTextField.TEXTO);
	
	ModeloGridTable modeloExames = new ModeloGridTable(new String[] {"Código", "Material", "Descrição"});
	JTable tableExames = ComponenteFactory.novoJTable(modeloExames,new int[] {35,10,65});
	JScrollPane scrollExames = new JScrollPane(tableExames);
	
	final int COLUNA_CODIGO = 0;
	final int COLUNA_DESCRICAO = 1;
	final int COLUNA_MODELO = 2;
	final int COLUNA_METODOLOGIA = 3;
	final int COLUNA_MATERIAL = 4;


	/**
	 * Picks the constructor matching the owner's runtime type; any owner that is neither a `Frame`
	 * nor a `Dialog`, including null, yields null rather than a dialog.
	 */
	public static SelecionaExamesUnimed novaInstancia(Object owner) {
		if (owner instanceof Frame) return new SelecionaExamesUnimed((Frame)owner);
		if (owner instanceof Dialog) return new SelecionaExamesUnimed((Dialog)owner);
		return null;
	}

	public SelecionaExamesUnimed(Frame owner) {
		super(owner,"Selecione o exame correspondente");
		iniciar();
		setLocationRelativeTo(owner);
	}

	public SelecionaExamesUnimed(java.awt.Dialog owner) {
		super(owner,"Selecione o exame correspondente");
		iniciar();
		setLocationRelativeTo(owner);
	}

	/**
	 * Only changes the title, appending the given guide text; nothing else in the dialog uses it.
	 */
	public void setGuia(String guia) {
		setTitle("Selecione o exame correspondente da guia "+guia);
	}

	/**
	 * Both constructors run this before `setLocationRelativeTo`, so the fixed 750x300 size is
	 * already set when the dialog is positioned against its owner.
	 */
	private void iniciar() {
		setSize(new Dimension(750,300));
		setResizable(false);
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		
		tableExames.setModel(modeloExames);
		Dimension d;
		scrollExames.setPreferredSize(d = new Dimension(20,20));
		
		textEvtevex.setPreferredSize(d = new Dimension(20,20));
		textDescricao.setPreferredSize(d = new Dimension(110,20));
		textDescricao.setMinimumSize(d);

		modeloExames.setColumnSize(new int[] {100,200,700}, tableExames);
		
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx=0; c.gridy=0; c.anchor=GridBagConstraints.WEST; c.insets=new Insets(1,1,0,0);
		panel.add(labelEvtevex, c);
		c.gridx++; // troca de campo

		c.gridwidth = 1; c.fill=GridBagConstraints.HORIZONTAL; c.weightx=1.0;
		panel.add(textEvtevex, c);
		c.fill = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.REMAINDER; // é o ultimo 
		c.gridx++; // prepara novo campo
		c.insets=new Insets(1,20,0,0);
		
		// Second row: the description label in column 0 and its field spanning the rest of the
		// row.
		c.gridx=0; c.gridy++; c.insets=new Insets(1,1,0,0);
		panel.add(labelDescricao, c);
		c.gridx++;  c.gridwidth = GridBagConstraints.REMAINDER; // é o ultimo 
		
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(1,1,0,0);
		panel.add(textDescricao, c);
		c.fill = GridBagConstraints.WEST;
		
		
		// Third row: the table spans the grid and, as the only component with `weighty` 1, takes
		// all remaining height.
		c.gridy++;
		c.gridx=0; c.gridwidth = 10; c.fill = GridBagConstraints.BOTH;
		c.weightx=1.0; c.weighty=1.0; c.insets=new Insets(10,0,0,0);
		panel.add(scrollExames, c);
		
		
		// Both fields are for display only; their text comes from `setExames` or
		// `setTextTTextField`.
		textDescricao.setEditable(false);
		textEvtevex.setEditable(false);
		setUsuarioPodeCancelar(false);	
		buttonCancelar.setVisible(false);
		
		
		// Desativando o "Enter" do JTable, que automaticamente controla o "Enter" 
		// para passar para o próximo item da tabela
		tableExames.registerKeyboardAction(null, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		
		// With the table's own Enter binding removed, releasing Enter moves focus to OK instead of
		// advancing to the next row.
		tableExames.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER) {
					ScreenUtil.requisitarFoco(buttonOK);
				}
			}
		});

		ScreenUtil.requisitarFoco(textEvtevex);
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Only OK is checked; any other source goes straight to the superclass handling.
		if (o==buttonOK) {
			if (tableExames.getSelectedRow()<0) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Selecione o exame correspondente.", Funcoes.MENSAGEM_AVISO);
				return;
			}
		} 
		super.actionPerformed(e);
	}

	@SuppressWarnings("unchecked")
	public void setExames(List<Registro> exames) {
		// A null list throws `NullPointerException` here. A row whose `objetoExame` is null fails
		// at `getCodigo`.
		for (Registro c : exames) {
			ExameVO exameVO = (ExameVO) c.getValor("objetoExame");
			// Three headers but four values: the fourth, the `Registro` itself, is stored as a
			// hidden value that `getExame` reads back at index 3.
			modeloExames.addLine(new Object[]{exameVO.getCodigo(), c.getValor("mco_descricao"), c.getValor("exa_descricao"), c});
			// Rewritten on each pass, so the fields end up showing the last record's
			// `descricaoExame` and `exame`. An empty list leaves them unchanged.
			textDescricao.setText("" +c.getValor("descricaoExame"));
			textEvtevex.setText(""+c.getValor("exame"));
		}
		// Preselects the first row so that OK can be pressed at once without tripping the
		// empty-selection warning.
		tableExames.getSelectionModel().setSelectionInterval(0, 0);
		
	}
	
	// Retorna o registro do exame selecionado
	public Registro getExame() { 
		if (tableExames.getSelectedRow()>=0) {
			// Index 3 is the hidden fourth value added in `setExames`, not a visible column.
			return (Registro)modeloExames.getValueAt(tableExames.getSelectedRow(), 3);
		}
		return null;
	}

	/**
	 * Lets the caller relabel both fields, for example when the code shown is not an AMB code.
	 */
	public void setTextLabel(String conteudoAMB, String conteudoDescricao){
		labelEvtevex.setText(conteudoAMB);
		labelDescricao.setText(conteudoDescricao);
	}

	public void setTextTTextField(String conteudoAMB, String conteudoDescricao){
		textEvtevex.setText(conteudoAMB);
		textDescricao.setText(conteudoDescricao);
	}

}
