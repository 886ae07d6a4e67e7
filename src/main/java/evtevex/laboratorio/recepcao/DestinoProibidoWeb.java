/*
 * OK/Cancel dialog for editing a list of destination codes kept in a two-column table of code and
 * description. Leaving the code field looks up its description in the destino table; F2 or the
 * search button opens a lookup that fills the field. The OK button adds the typed code with its
 * description, and Delete removes the selected row after confirmation. Callers load the list with
 * setDestinos, show the dialog, and read getDestinos.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

@SuppressWarnings({"nls","unchecked"})
class DestinoProibidoWeb extends AbstractDialogoOKCancelar implements ActionListener
{
	// Column indices in modeloDestino; the code column drives duplicate checks and getDestinos.
	private final int COLUNA_CODIGO = 0;
	private final int COLUNA_DESCRICAO   = 1;
	private TTextField textDestino = new TTextField(5);
	private JLabel labelDestino = ComponenteFactory.novoJLabel("", new Dimension(10,20), new TitledBorder(""));
	private JButton buttonBuscaDestino = ComponenteFactory.novoJButton(this, true);
	private ModeloGridTable modeloDestino = new ModeloGridTable(new String[] {"Código","Destino"});
	private JTable tableDestino   = new JTable(modeloDestino);
	private JButton buttonOKDestino    = ComponenteFactory.novoJButton("OK",this);

	// Title is "Modalidades" when the default filial type is "A", else "Destinos"; owners that are
	// neither Frame nor Dialog get null, so callers must check.
	public static DestinoProibidoWeb novaInstancia(Component owner)
	{
		if (owner instanceof Frame)
			return new DestinoProibidoWeb((Frame)owner, Variaveis.tipoFilialPadrao.equals("A") ? "Modalidades" : "Destinos");
		else if (owner instanceof Dialog)
			return new DestinoProibidoWeb((Dialog)owner, Variaveis.tipoFilialPadrao.equals("A") ? "Modalidades" : "Destinos");
		else
			return null;
	}

	public DestinoProibidoWeb(Frame pai, String titulo)
	{
		super(pai, titulo);
		montaTela(pai);
	}

	public DestinoProibidoWeb(Dialog pai, String titulo)
	{
		super(pai,titulo);
		montaTela(pai);
	}

	// Grid: row 0 holds the caption; row 1 holds the field, search button, description (column 2)
	// and OK (column 3); row 2 holds the table across all four columns.
	private void montaTela(Component owner)
	{
		textDestino.setUpperCase(true);
		setSize(new Dimension(350,400));
		setLocationRelativeTo(owner);
		JPanel p = getPanelCentral();
		p.setLayout(new GridBagLayout());

		modeloDestino.setColumnSize(new int[]{70,0}, tableDestino);
		montaControles();

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;

		p.add(new JLabel("Destino"), c);

		c.gridy = 1;
		c.gridx = 0;
		textDestino.setPreferredSize(new Dimension(69,20));
		textDestino.setMinimumSize(new Dimension(69,20));

		p.add(textDestino, c);

		c.gridx = 1;
		buttonBuscaDestino.setMinimumSize(new Dimension(20,20));
		buttonBuscaDestino.setPreferredSize(new Dimension(20,20));
		p.add(buttonBuscaDestino, c);

		c.gridx = 3;
		buttonOKDestino.setMinimumSize(new Dimension(40, 20));
		buttonOKDestino.setPreferredSize(new Dimension(40, 20));
		p.add(buttonOKDestino, c);

		// Only the description stretches across; weightx stays 1.0 because the same constraints
		// are reused for the table row.
		c.gridx = 2;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelDestino.setMinimumSize(new Dimension(100,20));
		p.add(labelDestino, c);

		c.gridx = 0;
		c.gridy = 2;
		// The table row takes all extra height.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 4;
		p.add(new JScrollPane(tableDestino), c);

	}

	private void montaControles()
	{
		// An empty field leaves the previous description in place; lookup errors are shown, not
		// thrown.
		textDestino.addFocusListener(new java.awt.event.FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				try
				{
					if (!Funcoes.textoVazio(textDestino.getText()))
					{
						labelDestino.setText(DBUtil.getDescricao("des_codigo", "des_descricao", textDestino.getText(), "destino"));
					}
				}
				catch (SQLException e1)
				{
					ErrorLogger.mostraMensagem(DestinoProibidoWeb.this, e1.getMessage(), e1.getStackTrace(), "DestinoProibidoWeb (4508)");
				}
			}
		});
		textDestino.addKeyListener(new java.awt.event.KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode()==KeyEvent.VK_F2)
				{
					buscaDestino();
				}
			}
		});
		// Delete does nothing without a selected row or if the user declines.
		tableDestino.addKeyListener(new java.awt.event.KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode()==KeyEvent.VK_DELETE)
				{
					if (tableDestino.getSelectedRow()>-1)
					{
						if (Funcoes.mensagem(DestinoProibidoWeb.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION)
						{
							modeloDestino.removeLine(tableDestino.getSelectedRow());
						}
					}
				}
			}
		});

	}

	private void buscaDestino()
	{
		// A cancelled lookup returns null and leaves the field text as it was.
		Hashtable resultado = Pesquisas.destino(this, true);
		if (resultado!=null)
			textDestino.setText(resultado.get("des_codigo").toString());
		ScreenUtil.requisitarFoco(textDestino);
	}

	// Adds a row only for a non-blank code whose description is not "Não cadastrado" and that is
	// not yet in the table; e.g. typing an existing code adds nothing. The field and description
	// are cleared in every case.
	private void incluirDestino()
	{
		if (!Funcoes.textoVazio(textDestino.getText()) && !labelDestino.getText().equals("Não cadastrado"))
		{
			int pos = modeloDestino.localizar(COLUNA_CODIGO, textDestino.getText());
			if (pos==-1)
				modeloDestino.addLine(new String[] {textDestino.getText(),labelDestino.getText()});
		}
		textDestino.clear();
		labelDestino.setText("");
		ScreenUtil.requisitarFoco(textDestino);
	}

	// Every source other than the two buttons goes to the superclass handler.
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == buttonBuscaDestino)
		{
			buscaDestino();
		}
		else if (e.getSource() == buttonOKDestino)
		{
			incluirDestino();
		}
		else
			super.actionPerformed(e);
	}

	// Returns codes in table order, without descriptions.
	public ArrayList<String> getDestinos()
	{
		ArrayList<String> o = new ArrayList<String>();
		for (int i=0;i<modeloDestino.getRowCount();i++)
		{
			o.add(modeloDestino.getValueAt(i, COLUNA_CODIGO).toString());
		}
		return o;
	}

	// Replaces the table; if a lookup fails the code itself is used as description and the error
	// is shown, so the row is still added.
	public void setDestinos(ArrayList<String> destinos)
	{
		modeloDestino.clear();
		String desc;
		for (String o: destinos)
		{
			desc = o;
			try
			{
				desc = DBUtil.getDescricao("des_codigo", "des_descricao", o, "destino");
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DestinoProibidoWeb: 4632");
			}
			modeloDestino.addLine(new String[] {o,desc});
		}
	}
}
