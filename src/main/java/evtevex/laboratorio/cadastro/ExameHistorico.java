/*
 * Modal dialog with two tables that share the same three columns. The left table holds the
 * available historicos and the right table holds the chosen ones; buttons, double-click and the
 * space key move rows between them. Callers should fill it with setHistoricosSelecionados before
 * setHistoricos, because setHistoricos skips codes already on the right. After showing the dialog,
 * callers read ok() and then getHistoricosSelecionados. Salvar copies the right-hand rows into
 * selecao and sets ok to true. Fechar sets selecao to null and ok to false.
 */
package evtevex.laboratorio.cadastro;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ExameHistorico extends JDialog implements DisposeListener {
	
	/**
	 * panelMovimento has a null layout, so the four move buttons are placed only by their
	 * setBounds calls in jbInit.
	 */
	private JPanel
		panelCentro = new JPanel(new BorderLayout()),
		panelMovimento = new JPanel(null),
		panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	private JButton
		buttonSalvar = new JButton("Salvar"),
		buttonFechar = new JButton("Fechar");
	
	private JButton
		buttonLevaUnico = new JButton(">"),
		buttonDevolveUnico = new JButton("<"),
		buttonLevaTudo = new JButton(">>"),
		buttonDevolveTudo = new JButton("<<");
	
	private JTable
		tableEsquerdo = new JTable(),
		tableDireito = new JTable();
	
	private JScrollPane
		scrollEsquerdo = new JScrollPane(tableEsquerdo),
		scrollDireito = new JScrollPane(tableDireito);
	
	private ModeloGridTable
		modeloEsquerdo = new ModeloGridTable(new String[] {
			"Código", "Mnemônico", "Histórico"
		}),
		modeloDireito = new ModeloGridTable(new String[] {
			"Código", "Mnemônico", "Histórico"	
		});
	
	/**
	 * Rows are Object[3] copies of the right table. The field starts empty and becomes null after
	 * Fechar, so callers should check ok() before using it.
	 */
	private ArrayList selecao = new ArrayList();
	
	private boolean ok = false;
	
	public ExameHistorico(JFrame owner) {
		super(owner);
		// Only a Laboratorio owner registers this dialog as a DisposeListener; the JDialog
		// constructor does not register it.
		if(owner instanceof Laboratorio)
			((Laboratorio)owner).addDisposeListener(this);
		// Setup errors are shown to the user, not thrown, so the dialog is still constructed.
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	public ExameHistorico(JDialog owner) {
		super(owner);
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	public void jbInit() throws Exception {
		setTitle("Intervalo de históricos");
		setSize(600, 400);
		// Called after setSize, so the centering uses the 600x400 size.
		setLocationRelativeTo(getParent());
		setModal(true);
		setResizable(false);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelCentro, BorderLayout.CENTER);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);
		
		scrollEsquerdo.setPreferredSize(new Dimension(270, 100));
		scrollDireito.setPreferredSize(new Dimension(270, 100));
		
		buttonLevaUnico.setBounds(5, 10, 40, 40);
		buttonDevolveUnico.setBounds(5, 55, 40, 40);
		buttonLevaTudo.setBounds(5, 100, 40, 40);
		buttonDevolveTudo.setBounds(5, 145, 40, 40);
		
		buttonLevaUnico.setMargin(new Insets(2, 2, 2, 2));
		buttonDevolveUnico.setMargin(new Insets(2, 2, 2, 2));
		buttonLevaTudo.setMargin(new Insets(2, 2, 2, 2));
		buttonDevolveTudo.setMargin(new Insets(2, 2, 2, 2));
		
		buttonFechar.setMnemonic('F');
		buttonSalvar.setMnemonic('S');
		
		tableEsquerdo.setModel(modeloEsquerdo);
		tableDireito.setModel(modeloDireito);
		
		tableEsquerdo.getTableHeader().addMouseListener(modeloEsquerdo);
		tableDireito.getTableHeader().addMouseListener(modeloDireito);
		
		modeloEsquerdo.setColumnSize(new int[] {70, 70, 0}, tableEsquerdo);
		modeloDireito.setColumnSize(new int[] {70, 70, 0}, tableDireito);
		
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonFechar);
		
		panelCentro.add(scrollEsquerdo, BorderLayout.WEST);
		panelCentro.add(scrollDireito, BorderLayout.EAST);
		panelCentro.add(panelMovimento, BorderLayout.CENTER);
		
		panelMovimento.add(buttonLevaUnico);
		panelMovimento.add(buttonDevolveUnico);
		panelMovimento.add(buttonLevaTudo);
		panelMovimento.add(buttonDevolveTudo);
		
		buttonFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selecao = null;
				ok = false;
				setVisible(false);
			}
		});
		
		buttonSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new list is built on each save, so a list returned by an earlier save is not
				// changed.
				selecao = new ArrayList();
				for(int i=0; i<modeloDireito.getRowCount(); i++) {
					selecao.add(new Object[] {
						modeloDireito.getValueAt(i, 0),
						modeloDireito.getValueAt(i, 1),
						modeloDireito.getValueAt(i, 2)
					});
				}
				ok = true;
				setVisible(false);
			}
		});
		
		buttonLevaUnico.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				levaUnico();
			}
		});
		
		buttonDevolveUnico.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				devolveUnico();
			}
		});
		
		buttonLevaTudo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				levaTudo();
			}
		});
		
		buttonDevolveTudo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				devolveTudo();
			}
		});
		
		tableEsquerdo.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2)
					levaUnico();
			}
		});
		
		tableEsquerdo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_SPACE)
					levaUnico();
			}
		});
		
		tableDireito.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2)
					devolveUnico();
			}
		});
		
		tableDireito.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_SPACE)
					devolveUnico();
			}
		});
	}
	
	public boolean ok() {
		return ok;
	}
	
	/**
	 * Copies every selected left row to the right, then removes them from the left. Removal runs
	 * from the highest index down: with rows 1 and 3 selected, removing 3 and then 1 is correct,
	 * whereas removing 1 first would shift old row 3 to index 2. The right model is then re-sorted
	 * and focus returns to the left table, so keyboard use can continue.
	 */
	private void levaUnico() {
		if(tableEsquerdo.getSelectedRow() > -1) {
			int[] linha = tableEsquerdo.getSelectedRows();
			for(int i=0; i<linha.length; i++) {
				modeloDireito.addLine(new Object[] {
					modeloEsquerdo.getValueAt(linha[i], 0),
					modeloEsquerdo.getValueAt(linha[i], 1),
					modeloEsquerdo.getValueAt(linha[i], 2)
				});
			}
			for(int i=linha.length-1; i>=0; i--)
				modeloEsquerdo.removeLine(linha[i]);
			
			modeloDireito.ordenarColuna(0, 1);
		}
		tableEsquerdo.grabFocus();
	}
	
	/**
	 * Mirror of levaUnico, from right to left, with the same descending removal order.
	 */
	private void devolveUnico() {
		if(tableDireito.getSelectedRow() > -1) {
			int[] linha = tableDireito.getSelectedRows();
			for(int i=0; i<linha.length; i++) {
				modeloEsquerdo.addLine(new Object[] {
					modeloDireito.getValueAt(linha[i], 0),
					modeloDireito.getValueAt(linha[i], 1),
					modeloDireito.getValueAt(linha[i], 2)
				});
			}
			for(int i=linha.length-1; i>=0; i--)
				modeloDireito.removeLine(linha[i]);
			
			modeloEsquerdo.ordenarColuna(0, 1);
		}
		tableDireito.grabFocus();
	}
	
	/**
	 * Ignores the selection. It keeps copying and removing row 0 until the left model is empty,
	 * then sorts the right model once.
	 */
	private void levaTudo() {
		while(modeloEsquerdo.getRowCount() > 0) {
			modeloDireito.addLine(new Object[] {
				modeloEsquerdo.getValueAt(0, 0),
				modeloEsquerdo.getValueAt(0, 1),
				modeloEsquerdo.getValueAt(0, 2)
			});
			modeloEsquerdo.removeLine(0);
		}
		modeloDireito.ordenarColuna(0, 1);
	}
	
	private void devolveTudo() {
		while(modeloDireito.getRowCount() > 0) {
			modeloEsquerdo.addLine(new Object[] {
				modeloDireito.getValueAt(0, 0),
				modeloDireito.getValueAt(0, 1),
				modeloDireito.getValueAt(0, 2)
			});
			modeloDireito.removeLine(0);
		}
		modeloEsquerdo.ordenarColuna(0, 1);
	}
	
	/**
	 * Clears only the left model, then adds each entry whose code (element 0, cast to String)
	 * localizar does not find in column 0 of the right model. Each entry must be an Object[] with
	 * a String first element. The left model is not re-sorted here.
	 */
	public void setHistoricos(ArrayList historicos) {
		modeloEsquerdo.clear();
		for(int i=0; i<historicos.size(); i++) {
			if(modeloDireito.getRowCount() == 0 || modeloDireito.localizar(0, (String)((Object[])historicos.get(i))[0]) < 0)
				modeloEsquerdo.addLine((Object[])historicos.get(i));
		}
	}
	
	/**
	 * Replaces the right model's rows with the given entries and sorts them.
	 */
	public void setHistoricosSelecionados(ArrayList historicos) {
		modeloDireito.clear();
		for(int i=0; i<historicos.size(); i++) {
			modeloDireito.addLine((Object[])historicos.get(i));
		}
		modeloDireito.ordenarColuna(0, 1);
	}
	
	public ArrayList getHistoricosSelecionados() {
		return selecao;
	}
	
}
