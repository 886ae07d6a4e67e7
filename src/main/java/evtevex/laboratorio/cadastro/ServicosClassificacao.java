/*
 * Runs a dialog for editing a list of service classifications, each holding an AMB code, a service
 * code, a classification and a branch code. The caller hands in the list through
 * setServicosClassificacao, which fills the grid, and later reads the edited list back with
 * getArrayServicosClassificacao. The three entry fields plus OK either add a new row or overwrite
 * the row picked by double-click or Space, and Delete removes the selected rows. Every change is
 * applied to both the grid and the list, and a grid row is matched to its list entry by AMB code
 * plus service code. A service-code combo and a search field call efetuaBusca, which rebuilds the
 * grid from the list by prefix matching on the grid's sort column.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.JOptionPane;

public class ServicosClassificacao extends AbstractDialogoOKCancelar {

	JLabel labelCodigoAMB = new JLabel("Cód. AMB:");
	JLabel labelCodigoServico = new JLabel("Cód. Serviço:");
	JLabel labelClassificacao = new JLabel("Classificação:");
	JLabel labelServico = new JLabel("Serviço:");
	JTextField textLocalizar = new JTextField();
	JLabel labelLocalizar = ComponenteFactory.novoJLabel("Localizar:", 'L', textLocalizar);
	TTextField textCodigoAMB = new TTextField(9, TTextField.INTEIRO);
	TTextField textCodigoServico = new TTextField(3, TTextField.INTEIRO);
	TTextField textClassificacao = new TTextField(3, TTextField.INTEIRO);
	/**
	 * The dialog itself is handed to the factory, and actionPerformed routes clicks on this button
	 * to adicionaServicosClassificacao.
	 */
	JButton buttonOK = ComponenteFactory.novoJButton("OK", this);
	/**
	 * Built in setCodigosServico rather than here, because its items depend on the constructor
	 * argument.
	 */
	JComboBox comboCodigosServicos;


	/**
	 * Working list, which is the same object the caller passed to setServicosClassificacao, so
	 * additions, removals and edits are visible to the caller.
	 */
	ArrayList<ServicosClassificacaoModel> arrayServicosClassificacao = new ArrayList<ServicosClassificacaoModel>();
	/**
	 * Shallow copy taken in setServicosClassificacao: it keeps its own membership, but shares
	 * entry objects with the working list, so field edits made by atualizarModelo show in both.
	 */
	ArrayList<ServicosClassificacaoModel> arrayServicosClassificacaoOriginal = new ArrayList<ServicosClassificacaoModel>();

	final int COLUNA_CODIGOAMB = 0;
	final int COLUNA_CODIGOSERVICO = 1;
	final int COLUNA_CODIGOCLASSIFICACAO = 2;
	/**
	 * Index of the fourth value stored in each grid row, the branch code, which is not one of the
	 * three header names.
	 */
	int COLUNA_CODIGOFILIAL = 3;

	/**
	 * Branch code read from the row picked for editing; new grid rows are added with it, while the
	 * matching list entry gets Variaveis.filialPadrao instead.
	 */
	String codigoFilial = "";

	ModeloGridTable modeloServicosClassificacao = new ModeloGridTable(
			new String[] { "Cód. AMB", "Cód. Serviço", "Classificação" });
	JTable tableServicosClassificacao = new JTable(modeloServicosClassificacao);
	JScrollPane scrollContatos = new JScrollPane(tableServicosClassificacao);

	final int COLUNA_NOME = 0;
	final int COLUNA_FONE = 1;
	final int COLUNA_CELULAR = 2;
	final int COLUNA_CARGO = 3;
	final int COLUNA_EMAIL = 4;

	/**
	 * -1 means no row is being edited. The two codes keep the key the row had when editing began,
	 * so the list entry can still be found and skipped in the duplicate check after the fields
	 * change.
	 */
	int alterandoLinha = -1;
	String alterandoCodigo = "";
	String alterandoCodigoServico = "";

	public static ServicosClassificacao novaInstancia(Object owner,
			ArrayList<Integer> arrayCodigosServicos) {
		if (owner instanceof Frame)
			return new ServicosClassificacao((Frame) owner);
		else if (owner instanceof Dialog)
			return new ServicosClassificacao((Dialog) owner,
					arrayCodigosServicos);
		else
			return null;
	}

	public ServicosClassificacao(Frame owner) {
		super(owner, "Serviços de Classificação");
		// Must run before iniciar, which lays out comboCodigosServicos and would fail on a null
		// combo.
		setCodigosServico(new ArrayList<Integer>());
		iniciar();
		setLocationRelativeTo(owner);
	}

	public ServicosClassificacao(Dialog owner,
			ArrayList<Integer> arrayCodigosServicos) {
		super(owner, "Serviços de Classificação");
		setCodigosServico(arrayCodigosServicos);
		iniciar();
		setLocationRelativeTo(owner);
	}

	private void iniciar() {
		setSize(new Dimension(500, 360));
		setResizable(false);
		setUsuarioPodeCancelar(false);
		// Auto-resize is off so the widths from setColumnSize and setServicosClassificacao are
		// kept as set, instead of being stretched to fit the viewport.
		tableServicosClassificacao.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		Dimension d;
		// The tiny preferred size is overridden by the BOTH fill and weight 1 given to the grid
		// below, so the grid takes all spare space.
		scrollContatos.setPreferredSize((d = new Dimension(20, 20)));
		textCodigoAMB.setPreferredSize((d = new Dimension(100, 20)));
		textCodigoServico.setPreferredSize((d = new Dimension(45, 20)));
		textClassificacao.setPreferredSize((d = new Dimension(45, 20)));
		// The search field gets a JTextFieldLimit document built with 9, the same width given to
		// the AMB field.
		textLocalizar.setDocument(new JTextFieldLimit(9));

		buttonOK.setPreferredSize(d = new Dimension(40, 20));
		buttonOK.setMinimumSize(d);
		buttonOK.setMaximumSize(d);
		buttonOK.setMargin(new Insets(2, 2, 2, 2));
		modeloServicosClassificacao.setColumnSize(new int[] { 130, 160, 160 },
				tableServicosClassificacao);
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		c.insets = new Insets(1, 0, 0, 0);
		panel.add(labelCodigoAMB, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(textCodigoAMB, c);
		// Advancing by two leaves one grid column empty between the AMB field and the service
		// label.
		c.gridx += 2;
		c.insets = new Insets(1, 10, 0, 0);
		c.weightx = 0;
		panel.add(labelCodigoServico, c);
		c.insets = new Insets(1, 0, 0, 0);
		c.gridx++;
		panel.add(textCodigoServico, c);
		c.gridx++;
		c.insets = new Insets(1, 10, 0, 0);
		panel.add(labelClassificacao, c);
		c.insets = new Insets(1, 0, 0, 0);
		c.gridx++;
		panel.add(textClassificacao, c);
		c.gridx++;
		panel.add(buttonOK, c);

		c.gridy++;
		c.gridx = 0;
		// Spans ten cells so the grid covers the whole width of the entry row above it.
		c.gridwidth = 10;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(10, 0, 0, 0);
		panel.add(scrollContatos, c);

		FlowLayout flow = new FlowLayout();
		JPanel panelLocalizar = new JPanel(flow);
		panelLocalizar.setPreferredSize(new Dimension(280, 50));
		panelLocalizar.setMaximumSize(new Dimension(280, 50));
		panelLocalizar.setBorder(new TitledBorder("Filtro"));

		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(0, 0, 0, 0);
		panelLocalizar.add(labelServico, 0);
		comboCodigosServicos.setPreferredSize(new Dimension(100, 20));
		panelLocalizar.add(comboCodigosServicos);
		panelLocalizar.add(labelLocalizar);
		textLocalizar.setPreferredSize(new Dimension(230, 20));
		panelLocalizar.add(textLocalizar);
		panel.add(panelLocalizar, c);
		// Listeners are attached only after the combo and the fields are placed, since
		// montaListeners refers to them.
		montaListeners();

		tableServicosClassificacao.getTableHeader().setReorderingAllowed(false);

		// The model receives header clicks; efetuaBusca later reads getColunaOrdenacao from it to
		// decide which column the search text is matched against.
		tableServicosClassificacao.getTableHeader().addMouseListener(
				modeloServicosClassificacao);

	}

	private void teste() {

	}

	private void montaListeners() {


		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		// Each change of service code refilters at once, combined with whatever is in the search
		// field.
		comboCodigosServicos.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	efetuaBusca();       
	        
	        }
	    });

		tableServicosClassificacao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete asks for confirmation (YES_OPTION confirms) and removes every selected row.
				if (tableServicosClassificacao.getSelectedRow() > -1
						&& (e.getKeyCode() == KeyEvent.VK_DELETE)
						&& Funcoes.mensagem(
								ServicosClassificacao.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					// JTable returns selected rows in ascending order, and each removal shifts
					// later rows up by one, so rep is subtracted. For example, selected rows {2,
					// 5} remove row 2, then row 4. removerDoArray runs before removeLine because
					// it reads the codes from the grid row.
					int tamanho = tableServicosClassificacao.getSelectedRows().length;
					int[] array = tableServicosClassificacao.getSelectedRows();
					int rep = 0;
					for (int i = 0; i < tamanho; i++) {
						if (rep == 0) {
							removerDoArray(array[i]);
							modeloServicosClassificacao.removeLine(array[i]);
						} else {
							removerDoArray(array[i] - rep);
							modeloServicosClassificacao.removeLine(array[i]
									- rep);
						}
						// a linha em edição excluída deixa de ser editada; uma de cima excluída a desloca
						if (array[i] - rep == alterandoLinha) {
							alterandoLinha = -1;
						} else if (array[i] - rep < alterandoLinha) {
							alterandoLinha--;
						}
						rep++;
					}
				}
				else if (tableServicosClassificacao.getSelectedRow() > -1
						&& e.getKeyCode() == KeyEvent.VK_SPACE) {
					// Space loads the selected row into the entry fields and remembers its
					// original key, so the next OK overwrites this row instead of adding one.
					alterandoLinha = tableServicosClassificacao.getSelectedRow();
					alterandoCodigo = modeloServicosClassificacao.getValueAt(
							alterandoLinha, COLUNA_CODIGOAMB).toString();
					alterandoCodigoServico = modeloServicosClassificacao
							.getValueAt(alterandoLinha, COLUNA_CODIGOSERVICO)
							.toString();
					textCodigoAMB.setText(modeloServicosClassificacao
							.getValueAt(alterandoLinha, COLUNA_CODIGOAMB)
							.toString());
					textCodigoServico.setText(modeloServicosClassificacao
							.getValueAt(alterandoLinha, COLUNA_CODIGOSERVICO)
							.toString());
					textClassificacao.setText(modeloServicosClassificacao
							.getValueAt(alterandoLinha,
									COLUNA_CODIGOCLASSIFICACAO).toString());
					codigoFilial = modeloServicosClassificacao.getValueAt(
							alterandoLinha, COLUNA_CODIGOFILIAL).toString();
					
					ScreenUtil.requisitarFoco(textCodigoAMB);
				}
			}
		});

		tableServicosClassificacao.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click does the same as Space: it loads the row into the fields and
				// enters edit mode.
				if (e.getClickCount() == 2) {
					alterandoLinha = tableServicosClassificacao	.getSelectedRow();
					alterandoCodigo = modeloServicosClassificacao.getValueAt(
							alterandoLinha, COLUNA_CODIGOAMB).toString();
					alterandoCodigoServico = modeloServicosClassificacao
							.getValueAt(alterandoLinha, COLUNA_CODIGOSERVICO)
							.toString();
					textCodigoAMB.setText(modeloServicosClassificacao
							.getValueAt(alterandoLinha, COLUNA_CODIGOAMB)
							.toString());
					textCodigoServico.setText(modeloServicosClassificacao
							.getValueAt(alterandoLinha, COLUNA_CODIGOSERVICO)
							.toString());
					textClassificacao.setText(modeloServicosClassificacao
							.getValueAt(alterandoLinha,
									COLUNA_CODIGOCLASSIFICACAO).toString());
					codigoFilial = modeloServicosClassificacao.getValueAt(
							alterandoLinha, COLUNA_CODIGOFILIAL).toString();

					ScreenUtil.requisitarFoco(textCodigoAMB);
				}
			}
		});
		
		// Typing or deleting in the search field refilters the grid on every keystroke;
		// changedUpdate only reports attribute changes, so it does nothing here.
		textLocalizar.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				
				efetuaBusca();
				
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				
				efetuaBusca();
				
			}
			
			
		});

	}

	public void efetuaBusca() {
	
	 if (Funcoes.textoVazio(textLocalizar.getText())
				&& comboCodigosServicos.getSelectedItem().toString().equals(
						"Todos")) {
		 setServicosClassificacao(arrayServicosClassificacao);
		} else {
			// -1 means the grid has not been sorted, and then the AMB column is searched.
			int coluna = modeloServicosClassificacao.getColunaOrdenacao();
			String item = comboCodigosServicos.getSelectedItem().toString();
			if (coluna == -1) {
				coluna = 0;
			}

			modeloServicosClassificacao.clear();

			for (ServicosClassificacaoModel modelo : arrayServicosClassificacao) {
				if (coluna == 0) {
					// A row passes if either (a) the search text is non-blank, the sorted column
					// starts with it, and the service filter passes; or (b) the search text is
					// blank and the service filter passes. The service filter is a prefix test, so
					// combo item "1" also keeps services "10" and "12".
					if (!textLocalizar.getText().trim().equals("")
							&& modelo.getAbpCodigoamb().startsWith(
									textLocalizar.getText().trim())
							&& (item.equals("Todos") || modelo
									.getabpCodigoServico().startsWith(item))
							|| (textLocalizar.getText().trim().equals("")
									&& (item.equals("Todos") || modelo
											.getabpCodigoServico().startsWith(
													item)))) {
						modeloServicosClassificacao.addLine(new Object[] {
								modelo.getAbpCodigoamb(),
								modelo.getabpCodigoServico(),
								modelo.getAbpClassificacao(),
								modelo.getFilCodigo() });
					}
				} else if (coluna == 1) {
					if (!textLocalizar.getText().trim().equals("")
							&& modelo.getabpCodigoServico().trim().startsWith(
									textLocalizar.getText().trim())
							&& (item.equals("Todos") || modelo
									.getabpCodigoServico().startsWith(item))
							|| (textLocalizar.getText().trim().equals("")
									&& (item.equals("Todos") || modelo
											.getabpCodigoServico().startsWith(
													item)))) {
						modeloServicosClassificacao.addLine(new Object[] {
								modelo.getAbpCodigoamb(),
								modelo.getabpCodigoServico(),
								modelo.getAbpClassificacao(),
								modelo.getFilCodigo() });
					}
				} else if (coluna == 2) {
					if (!textLocalizar.getText().trim().equals("")
							&& modelo.getAbpClassificacao().trim().startsWith(
									textLocalizar.getText())
							&& ((item.equals("Todos") || modelo
									.getabpCodigoServico().startsWith(item)))
							|| (textLocalizar.getText().trim().equals("") && (item
									.equals("Todos") || modelo
									.getabpCodigoServico().startsWith(item)))) {
						modeloServicosClassificacao.addLine(new Object[] {
								modelo.getAbpCodigoamb(),
								modelo.getabpCodigoServico(),
								modelo.getAbpClassificacao(),
								modelo.getFilCodigo() });
					}
				}
			}
		}
		// Clearing and refilling the grid may reset column widths, so the fixed sizes are applied
		// again.
		modeloServicosClassificacao.setColumnSize(new int[] { 130, 160, 160 },
				tableServicosClassificacao);
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonCancelar)
			dispose();
		else if (o == buttonOK)
			adicionaServicosClassificacao();
		else if (o == buttonOK) {
			ok = true;
			setVisible(false);
		} else
			super.actionPerformed(e);
	}

	private void adicionaServicosClassificacao() {
		// Nothing happens unless all three fields are filled, and no message is shown otherwise.
		if (!Funcoes.textoVazio(textCodigoAMB.getText())
				&& !Funcoes.textoVazio(textCodigoServico.getText())
				&& !Funcoes.textoVazio(textClassificacao.getText())) {
			adicionaServicosClassificacaoTabela();
		}
	}

	private void adicionaServicosClassificacaoTabela() {
		int linha = 0;
		// Both adding and editing are refused when another list entry already has the typed AMB
		// and service codes. In that case the cursor jumps to the first grid row whose AMB starts
		// with the typed code.
		if (!servicosClassificacaoExistente()) {
			if (alterandoLinha > -1) {
				modeloServicosClassificacao.setValueAt(
						textCodigoAMB.getText(), alterandoLinha,
						COLUNA_CODIGOAMB);
				modeloServicosClassificacao.setValueAt(
						textCodigoServico.getText(), alterandoLinha,
						COLUNA_CODIGOSERVICO);
				modeloServicosClassificacao.setValueAt(
						textClassificacao.getText(), alterandoLinha,
						COLUNA_CODIGOCLASSIFICACAO);
				// The grid row is written first, then atualizarModelo finds the list entry by the
				// key saved when editing began, and edit mode is then cleared.
				atualizarModelo();
				alterandoLinha = -1;
				alterandoCodigo = "";
			}
			else {
				modeloServicosClassificacao.addLine(new Object[] {
						textCodigoAMB.getText(),
						textCodigoServico.getText(), textClassificacao.getText(), codigoFilial});
				// linha is always 0 here, so the first grid row is selected, not the row just
				// added.
				tableServicosClassificacao.getSelectionModel()
						.setSelectionInterval(linha, linha);
				// Integer.parseInt throws NumberFormatException if Variaveis.filialPadrao is not a
				// whole number. The constructor takes classification before service code, matching
				// the argument order here.
				arrayServicosClassificacao
						.add(new ServicosClassificacaoModel(Integer
								.parseInt(Variaveis.filialPadrao), textCodigoAMB
								.getText(), textClassificacao.getText(),
								textCodigoServico.getText()));
			}
			textCodigoAMB.setText("");
			textCodigoServico.setText("");
			textClassificacao.setText("");
			
		} else {
			localizar(textCodigoAMB.getText(), COLUNA_CODIGOAMB);
			ScreenUtil.requisitarFoco(textCodigoAMB);

		}
	}

	/**
	 * Case-insensitive prefix search on one column: the first hit is selected and centred, and the
	 * search stops there. For example, "0101" finds "01010010".
	 */
	private void localizar(String valor, int column) {
		valor = valor.toLowerCase();
		int row;
		for (row = 0; row < tableServicosClassificacao.getRowCount(); row++) {
			Object celula = tableServicosClassificacao.getValueAt(row, column);
			// The scan also stops at the first cell that is neither String nor Integer, such as a
			// null cell.
			if ((celula instanceof String) || (celula instanceof Integer)) {
				String str = celula.toString();
				str = str.toLowerCase();
				if (str.startsWith(valor)) {
					tableServicosClassificacao.setRowSelectionInterval(row, row);
					TableUtil.scrollToCenter(tableServicosClassificacao, row);
					break;
				}
			} else
				break;
		}
	}

	/**
	 * Every entry with the saved original key is updated, not only the first, and the branch code
	 * is left unchanged.
	 */
	private void atualizarModelo() {
		for (int i = 0; i < arrayServicosClassificacao.size(); i++) {
			ServicosClassificacaoModel model = arrayServicosClassificacao
					.get(i);
			if (model.getAbpCodigoamb().equals(alterandoCodigo)
					&& model.getabpCodigoServico().equals(alterandoCodigoServico)
					) {
				model.setAbpCodigoamb(textCodigoAMB.getText());
				model.setAbpClassificacao(textClassificacao.getText());
				model.setabpCodigoServico(textCodigoServico.getText());
			}
		}
	}

	/**
	 * Removes only the first list entry whose AMB and service codes match the grid row, so a
	 * second entry with the same key stays.
	 */
	private void removerDoArray(int linha) {
		String codigoAMB = modeloServicosClassificacao.getValueAt(linha,
				COLUNA_CODIGOAMB).toString();
		String codigoServico = modeloServicosClassificacao.getValueAt(linha,
				COLUNA_CODIGOSERVICO).toString();
		for (int i = 0; i < arrayServicosClassificacao.size(); i++) {
			ServicosClassificacaoModel model = arrayServicosClassificacao
					.get(i);
			if (model.getAbpCodigoamb().equals(codigoAMB)
					&& model.getabpCodigoServico().equals(codigoServico)) {
				arrayServicosClassificacao.remove(i);
				return;
			}
		}
	}

	/**
	 * Counts list entries with the typed key, skipping the entry with the saved original key.
	 * Editing (A,10) and saving it as (A,10) therefore passes, while saving it as (A,20) when
	 * (A,20) exists is refused. When not editing, alterandoCodigo is "" and the typed AMB is
	 * non-blank, so no entry is skipped. Both branches below return true for a count of one or
	 * more.
	 */
	private boolean servicosClassificacaoExistente() {

		boolean existe = false;
		int qtdEditando = 0;

		for (ServicosClassificacaoModel model : arrayServicosClassificacao) {
			if (model.getAbpCodigoamb().equals(textCodigoAMB.getText())
					&& model.getabpCodigoServico().equals(textCodigoServico.getText())
					) {
				if (!model.getAbpCodigoamb().equals(alterandoCodigo)
						|| !model.getabpCodigoServico().equals(alterandoCodigoServico)
						) {
					qtdEditando++;
				}
			}
		}

		if (alterandoLinha > -1) {
			if (qtdEditando >= 1)
				existe = true;
		} else {
			if (qtdEditando >= 1)
				existe = true;
		}

		return existe;
	}

	/**
	 * Each column gets the largest of: header text width + 18, each cell's text width + 10, and 15
	 * for a null cell. For example, a header of 60 px gives 78 and a 90 px cell raises it to 100.
	 */
	private int[] calculaTamanhoColunas() {
		if (tableServicosClassificacao != null) {
			FontMetrics met = tableServicosClassificacao
					.getFontMetrics(tableServicosClassificacao.getFont());
			int[] tamCols = new int[modeloServicosClassificacao
					.getColumnCount()];
			for (int i = 0; i < tamCols.length; i++) {
				int tamanho = met.stringWidth(modeloServicosClassificacao
						.getColumnName(i)) + 18;
				for (int j = 0; j < modeloServicosClassificacao.getRowCount(); j++) {
					int tmp = 15;
					if (met != null
							&& modeloServicosClassificacao.getValueAt(j, i) != null)
						tmp = met.stringWidth(modeloServicosClassificacao
								.getValueAt(j, i).toString()) + 10;
					if (tmp > tamanho)
						tamanho = tmp;
				}
				tamCols[i] = tamanho;
			}
			return tamCols;
		} else
			return new int[] {};
	}

	public ArrayList<ServicosClassificacaoModel> getArrayServicosClassificacao() {
		return arrayServicosClassificacao;
	}

	private void setCodigosServico(ArrayList<Integer> arrayCodigoServicos) {
		String[] array = new String[arrayCodigoServicos.size() + 1];
		Collections.sort(arrayCodigoServicos);
		array[0] = "Todos";
		if (arrayCodigoServicos.size() > 0) {
			for (int i = 0; i < arrayCodigoServicos.size(); i++) {
				array[i + 1] = arrayCodigoServicos.get(i).toString();
			}
		}
		comboCodigosServicos = ComponenteFactory.novoJcomboBoxPopup(array, 100, 0);
	}

	public ArrayList<ServicosClassificacaoModel> getArrayServicosClassificacaoOriginal() {
		return arrayServicosClassificacaoOriginal;
	}

	public void setServicosClassificacao(
			ArrayList<ServicosClassificacaoModel> arrayClassificacao) {
		// The list is taken by reference, not copied.
		arrayServicosClassificacao = arrayClassificacao;
		arrayServicosClassificacaoOriginal = (ArrayList) arrayClassificacao
				.clone();
		modeloServicosClassificacao.clear();
		for (ServicosClassificacaoModel s : arrayClassificacao) {
			// Entries with a blank AMB code stay in the list but are not shown in the grid.
			if (!Funcoes.textoVazio(s.getAbpCodigoamb())) {
				modeloServicosClassificacao.addLine(new String[] {
						s.getAbpCodigoamb(), s.getabpCodigoServico(),
						s.getAbpClassificacao(), s.getFilCodigo().toString() });
			}
		}

		// Setting width, minimum and maximum to the same value fixes each column's size; this
		// relies on the three columns of the model.
		int tamCols[] = calculaTamanhoColunas();
		for (int i = 0; i < tamCols.length; i++) {
			tableServicosClassificacao.getColumnModel().getColumn(i)
					.setWidth(tamCols[i]);
			tableServicosClassificacao.getColumnModel().getColumn(i)
					.setMaxWidth(tamCols[i]);
			tableServicosClassificacao.getColumnModel().getColumn(i)
					.setMinWidth(tamCols[i]);
		}
	}

}
