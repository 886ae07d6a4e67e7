/*
 * Modal dialog for editing a list of alternative material codes, each kept as a
 * MaterialAlternativoBean. A text field and its small OK button add a code, or replace a table row
 * after Space is pressed on it, and Delete removes a row after a confirmation. Each row holds the
 * code at column 0 for display and its bean at column 1. A caller loads rows with setAlternativos,
 * shows the dialog, and after it hides reads getOK and getAlternativos.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.MaterialAlternativoBean;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class MaterialAlternativo extends JDialog implements DisposeListener
{
	private GridBagLayout grid = new GridBagLayout();
	/**
	 * One constraints object is reused for every add, so each add inherits every value set before
	 * it unless changed, such as fill and anchor.
	 */
	private GridBagConstraints constraints = new GridBagConstraints();
	private JPanel panel = new JPanel(grid);
	private TTextField txtAlternativo = new TTextField(18);
	private JButton buttonOKMaterial = new JButton("OK");
	private JLabel labelAlternativo = new JLabel("Material Alternativo");
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Material Alternativo"});
	private JButton buttonOK = new JButton("OK");
	private JButton buttonCancelar = new JButton("Cancelar");
	private JTable tabela = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(tabela);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	/**
	 * Row index being edited after Space, or -1 when the next add appends a new row.
	 */
	private int linhaAlterada = -1;
	
	private boolean isOK = false;
	
	public MaterialAlternativo(JDialog owner, String title)
	{
		super(owner, title);
		montaTela(owner);
	}	
	
	/**
	 * Only this constructor, and only for a Laboratorio owner, registers the dialog as a dispose
	 * listener.
	 */
	public MaterialAlternativo(JFrame owner, String title)
	{
		super(owner, title);
		if (owner instanceof Laboratorio)
		{
			((Laboratorio)owner).addDisposeListener(this);
		}
		montaTela(owner);
	}
	
	private void montaTela(Window owner)
	{
		getContentPane().setLayout(new BorderLayout());		
		
		//Configura a tabela.
		modelo.setColumnSize(new int[]{100, 230, 80}, tabela);
		
		buttonOKMaterial.setMargin(new Insets(2, 2, 2, 2));
		
		scroll.setBounds(new Rectangle(5, 41, 413, 217));
		scroll.setPreferredSize(new Dimension(new Dimension(20, 20)));
		
		buttonOK.setMnemonic('F');
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());		

		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);
		//Adiciona os componentes.
		buttonOK.setMnemonic('O');
		buttonCancelar.setMnemonic('C');
		buttonOKMaterial.setMnemonic('K');

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		labelAlternativo.setLabelFor(txtAlternativo);
		labelAlternativo.setDisplayedMnemonic('M');
		panel.add(labelAlternativo, constraints);
		constraints.gridx = 1;
		// Row 0 holds the label; row 1 holds the text field at column 0 and its OK button at
		// column 1.
		constraints.gridy = 1;
		buttonOKMaterial.setPreferredSize(new Dimension(40, 20));
		buttonOKMaterial.setMinimumSize(new Dimension(40, 20));
		panel.add(buttonOKMaterial, constraints);
		constraints.gridx = 0;
		constraints.gridy = 1;
		txtAlternativo.setPreferredSize(new Dimension(155, 20));
		txtAlternativo.setMinimumSize(new Dimension(155, 20));
		panel.add(txtAlternativo, constraints);
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;
		// The table spans both columns under the field and, with weighty 1, takes the height left
		// over.
		constraints.gridwidth = 2;
		panel.add(scroll, constraints);
		
		
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);

		//Configura o dialog.
		setModal(true);
		setSize(new Dimension(220, 350));
		setResizable(false);
		ScreenUtil.centralizar(this);
		
		//Enter.
		Funcoes.montaEnter(panel);
		Funcoes.montaEnter(panelBotoes);
		
		//Listeners.
		buttonOKMaterial.addActionListener(new ActionListener()
		{			
			public void actionPerformed(ActionEvent e)
			{
				if (!Funcoes.textoVazio(txtAlternativo.getText()))
				{
					//Localiza se a String já existe.
					int localizado = modelo.localizar(0, txtAlternativo.getText().trim().toLowerCase());
					
					//Se estiver alterando.
					// The code is the key, so the original bean is left out (the caller flags it
					// removido) and the new one is marked for insert, which gets filial and material.
					if (localizado < 0 && linhaAlterada > -1)
					{
						// A code already found in the table, even in the row being edited, skips
						// both branches, so that row keeps its value and the edit ends.
						MaterialAlternativoBean bean = new MaterialAlternativoBean();
						bean.setCodigo(txtAlternativo.getText().trim());
						bean.setInserir(true);
						modelo.setValueAt(bean.getCodigo(), linhaAlterada, 0);
						modelo.setValueAt(bean, linhaAlterada, 1);
						linhaAlterada = -1;
					}
					else
					//Se não localizou, adiciona na tabela.
					if (localizado < 0)
					{
						MaterialAlternativoBean bean = new MaterialAlternativoBean();
						bean.setCodigo(txtAlternativo.getText().trim());
						bean.setInserir(true);
						// Column 1 carries the bean that getAlternativos reads back, though the
						// header names only the first column.
						modelo.addLine(new Object []{bean.getCodigo(), bean});
					}
				}
				// The field is cleared even when the input was empty or already listed, and any
				// edit started with space ends here.
				linhaAlterada = -1;
				txtAlternativo.clear();
				txtAlternativo.grabFocus();
			}
		});
		
		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Because the dialog is modal, setVisible(true) blocks until this hides it, and
				// the caller can then read the flag.
				isOK = true;
				setVisible(false);
			}
		});
		
		buttonCancelar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				isOK = false;
				setVisible(false);
			}
		});
		
		tabela.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				int row = tabela.getSelectedRow();
				if (row == -1)
				{
					return;
				}
				// Removing a row shifts the later rows up, so a pending edit below it moves with
				// them: editing row 3 and deleting row 1 leaves the edit on row 2. Deleting the
				// edited row itself cancels the edit, so the next OK appends.
				if(e.getKeyCode() == KeyEvent.VK_DELETE && Funcoes.mensagem(MaterialAlternativo.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION)
				{
					modelo.removeLine(row);
					if (row == linhaAlterada)
					{
						linhaAlterada = -1;
					}
					else if (row < linhaAlterada)
					{
						linhaAlterada--;
					}
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE)
				{
					// Loads the row's code into the field and marks the row, so the next small OK
					// replaces this row instead of appending.
					linhaAlterada = row;
					txtAlternativo.setText(modelo.getValueAt(row, 0).toString());
					ScreenUtil.requisitarFoco(txtAlternativo);
				}
			}
		});
		
	}
	
	public ArrayList<MaterialAlternativoBean> getAlternativos()
	{
		// Builds a new list from column 1 in table order; deleted rows are absent and edited rows
		// give the fresh bean made on replace.
		ArrayList<MaterialAlternativoBean> alternativos = new ArrayList<MaterialAlternativoBean>();
		for(int i=0;i<modelo.getRowCount();i++)
		{
			alternativos.add((MaterialAlternativoBean) modelo.getValueAt(i, 1));
		}
		return alternativos;
	}
	
	public void setAlternativos(ArrayList<MaterialAlternativoBean> alternativos)
	{
		// Clears first, so each call replaces the rows instead of adding to them; a null list
		// fails in the loop.
		modelo.clear();
		for(MaterialAlternativoBean s: alternativos)
		{
			modelo.addLine(new Object[]{s.getCodigo(), s});
		}
	}

	/**
	 * True only after the OK button and false after Cancel; hiding the dialog any other way leaves
	 * the last value.
	 */
	public boolean getOK()
	{
		return isOK;
	}
}
