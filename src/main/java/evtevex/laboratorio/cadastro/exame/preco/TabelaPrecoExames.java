/*
 * Swing panel listing exam/material rows in a ModeloGridTable whose code column holds the
 * ExameMaterial object itself. The other columns show its fields. Edits from the percentage
 * buttons, the blocked checkbox or the public update methods change both the shown cells and that
 * object. The edited exams are recorded in alterados, which getAlterados hands out as a copy. A
 * search field selects rows by text in the current sort column. Header clicks sort every column
 * except the blocked one.
 */
package evtevex.laboratorio.cadastro.exame.preco;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.exame.ExameMaterial;
import evtevex.laboratorio.cadastro.exame.preco.calculo.AlteradorExameException;
import evtevex.laboratorio.cadastro.exame.preco.calculo.AlteradorPercentualService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class TabelaPrecoExames {

    private static final Dimension SIZE = new Dimension(0, 408);
    /**
     * Order must match the COL_* indices and the COL_NAME_* names; buscarExames reads each line's
     * object by COL_NAME_CODIGO.
     */
    private static final String[] COLUNAS = { "Código", "Mat.", "Exame", "Exame apoio", "Prazo", "Valor", "Bloq."};
    public static final String COL_NAME_CODIGO = "Código";
    public static final String COL_NAME_MATERIAL = "Mat.";
    public static final String COL_NAME_EXAME = "Exame";
    public static final String COL_NAME_EXAME_APOIO = "Exame apoio";
    public static final String COL_NAME_PRAZO = "Prazo";
    public static final String COL_NAME_VALOR = "Valor";
    public static final String COL_NAME_BLOQUEADO = "Bloq.";
    private static final int[] TAMANHO_COLUNAS = {72, 40, 00, 100,  60, 50, 40};
    /**
     * Indices into both the table columns and each line array; criarTabela and buscarExames also
     * use the literal 6 for COL_BLOQUEADO.
     */
    public static final int COL_CODIGO = 0;
    public static final int COL_MATERIAL = 1;
    public static final int COL_EXAME = 2;
    public static final int COL_EXAME_APOIO = 3;
    public static final int COL_PRAZO = 4;
    public static final int COL_VALOR = 5;
    public static final int COL_BLOQUEADO = 6;

    private final JPanel panel;
    private final JTable tabela;
    private final JScrollPane scroll;
    private final JButton buttonAumentar;
    private final JButton buttonDiminuir;

    private final JLabel labelLocalizar;
    private final JTextField fieldLocalizar;
    private AlteradorPercentualService  service;
    /**
     * Exams edited through this table; entries are matched with ExameMaterial.equals and hashCode,
     * and limpar does not empty the set.
     */
    private HashSet<ExameMaterial> alterados;

    private JButton criarButton(String nome, int largura, int altura, ActionListener l) {
        return ComponenteFactory.novoJButton(nome, l);
    }

	/**
	 * Layout: row 0 holds the scroll pane across two columns; row 1 holds the label and, over the
	 * same cells, the search field pushed right by a 60-pixel left inset; row 2 holds the two
	 * buttons in columns 0 and 1.
	 */
	public TabelaPrecoExames(Integer filial, Integer labexterno) {
		alterados = new HashSet<>();
		service = new AlteradorPercentualService();
		panel = new JPanel(new GridBagLayout());
		tabela = criarTabela();
		scroll = new JScrollPane(tabela);
		scroll.setMinimumSize(SIZE);
		int x = 0, y = 0;
		Insets insets = new Insets(0, 0, 0, 0);
		addToPanel(scroll, x, y, 0, 2, insets);
		labelLocalizar = new JLabel("Localizar:");
		fieldLocalizar = new JTextField();
		labelLocalizar.setDisplayedMnemonic('L');
		labelLocalizar.setLabelFor(fieldLocalizar);
		addToPanel(labelLocalizar, x, ++y, 0, 1, insets);
		// The Insets object is shared, but GridBagLayout stores a clone of each constraints
		// object, insets included, so components added earlier keep their left inset of 0.
		insets.left = 60;
		addToPanel(fieldLocalizar, x, y, 1, 2, insets);
		insets.left = 0;
		// tipo 0 is passed for the increase button and 1 for the decrease button;
		// AlteradorPercentualService.abrirTela receives it.
		buttonAumentar = criarButton("Aumentar percentual", 50, 20, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        acaoAlterarPercentual(0);
                    }
                });
		x = 0;
		addToPanel(buttonAumentar, 0, ++y, 1, 1, insets);
		buttonDiminuir = criarButton("Diminuir percentual", 12, 20, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
			acaoAlterarPercentual(1);
                    }
		});
		addToPanel(buttonDiminuir, ++x, y, 1, 1, insets);
		// Runs on every caret move and matches the field text case-insensitively against the
		// column the model is sorted by. Each match selects its row, so the last match wins:
		// searching "gli" over rows "Glicose" then "Glicemia" leaves "Glicemia" selected. It does
		// nothing when no column is sorted (index below 0) or the field is empty.
		fieldLocalizar.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                ModeloGridTable modelo = getModelo();
                int coluna = modelo.getColunaOrdenacao();
                if (coluna < 0)
                    return;
                for (int linha = 0; linha < modelo.getRowCount(); linha++) {
                    Object obj = modelo.getValueAt(linha, coluna);
                    String valor = obj.toString();
                    String valLocalizar = fieldLocalizar.getText();
                    if (!Funcoes.textoVazio(valLocalizar)) {
                        if (valor.toUpperCase().contains(valLocalizar.toUpperCase())) {
                            tabela.setRowSelectionInterval(linha, linha);
                            tabela.scrollRectToVisible(new Rectangle(tabela.getCellRect(linha, 0, true)));
                        }
                    }
                }
            }
		});

	}
	
	private void addToPanel(JComponent comp,
		int x, int y, int weightx, int gridwidth, Insets insets) {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = x;
		c.gridy = y;
		c.weightx = weightx;
		c.gridwidth = gridwidth;
		c.insets = insets;
		panel.add(comp, c);
	}


	/**
	 * Order matters: the service must have the selected exams before getExames is read back, and
	 * sorting comes last so updated values land in order. If abrirTela throws, the error is shown
	 * and the rest still runs with whatever the service holds.
	 */
	private void acaoAlterarPercentual(int tipo) {
		abrirTelaPercentual(tipo);
		atualizarRegistros(service.getExames());
		verificaOrdenacao();
	}

    /**
     * Sorts the active column twice in a row, as two header clicks would, so rows are placed again
     * after their values changed; with no sorted column nothing happens.
     */
    public void verificaOrdenacao() {
        int col = getModelo().getColunaOrdenacao();
        if (col >= 0) {
            ordenarTable(col);
            ordenarTable(col);
        }
    }

    /**
     * Returns the ExameMaterial objects held in the table, not copies, so the service works on the
     * same instances the rows show. With JTable's default whole-row selection, the selection check
     * on column 6 is true exactly for selected rows, marking them for the percentage change.
     */
    private List<ExameMaterial> buscarExames() {
        ModeloGridTable modelo = (ModeloGridTable) tabela.getModel();
        List<ExameMaterial> exames = new ArrayList<>();
        for (int line = 0; line < modelo.getRowCount(); line++) {
            HashMap<String, Object> hash = modelo.getLine(line);
            ExameMaterial exame = (ExameMaterial) hash.get(COL_NAME_CODIGO);
            exame.setSelecionado(tabela.isCellSelected(line, 6));
            exames.add(exame);
        }
        return exames;
    }
	private void abrirTelaPercentual(int tipo) {
		List<ExameMaterial> exames = buscarExames();
		try {
			service.abrirTela(exames, tipo);
		} catch (AlteradorExameException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e1.getMessage(), e1.getStackTrace());
		}
	}

    private JTable criarTabela() {
		ModeloGridTable modelo = new ModeloGridTable(
    		COLUNAS) {
            @Override
	    	public Class<?> getColumnClass(int columnIndex) {
				if (columnIndex == 6)
					return Boolean.class;
				else
					return super.getColumnClass(columnIndex);
	    	}
		};
		JTable tabela = new JTable(modelo);
		tabela.setMinimumSize(SIZE);
		modelo.setColumnSize(TAMANHO_COLUNAS, tabela);
		// A single left click on the blocked column toggles the flag of the selected row, the one
		// the click has just selected.
		tabela.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1 
					&& e.getClickCount() == 1) {
					if (isColBloqueado(tabela.columnAtPoint(e.getPoint())))
						trocarValorColunaBloqueado();
				}
			}
			private boolean isColBloqueado(int col) {
				return col == 6;
			}
		});
		// Header clicks sort through the model; the blocked column is excluded from sorting.
		tabela.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1 
					&& e.getClickCount() == 1) {
					int colum = tabela.columnAtPoint(e.getPoint());
					if (colum != COL_BLOQUEADO) {
						ModeloGridTable modelo = (ModeloGridTable) tabela.getModel();
						modelo.ordenarColuna(colum);
					}
				}
			}
		});
		return tabela;
	}

    private void ordenarTable(int colun) {
        ModeloGridTable modelo = (ModeloGridTable) tabela.getModel();
        modelo.ordenarColuna(colun);
    }

    /**
     * Flips the cell first, then reads it back into the row's ExameMaterial, so the cell and the
     * object agree. atualizarRegistro then writes the same values again and records the exam in
     * alterados.
     */
    private void trocarValorColunaBloqueado() {
        ModeloGridTable modelo = (ModeloGridTable) tabela.getModel();
        int linha = tabela.getSelectedRow();
        modelo.setValueAt(!isBloqueado(linha), linha, COL_BLOQUEADO);
        ExameMaterial exameTabela = getExameLinha(linha);
        exameTabela.setBloqueado(isBloqueado(linha));
        setExameNaLinha(exameTabela, linha);
        atualizarRegistro(exameTabela);
    }

    public boolean isBloqueado(int linha) {
        ModeloGridTable modelo = (ModeloGridTable) tabela
                .getModel();
        // The cell must hold a Boolean; another type fails the cast.
        return (Boolean) modelo.getValueAt(linha, COL_BLOQUEADO);
    }

	public JTable getTabela() {
		return tabela;
	}
	public JPanel getPanel() {
		return panel;
	}

    /**
     * Each added line is followed by a sort on column 0, keeping rows ordered by code.
     */
    public void adicionarRegistro(ExameMaterial exame) {
        ModeloGridTable modelo = getModelo();
        modelo.addLine(exame.toObject());
        modelo.ordenarColuna(0);
    }

    /**
     * Sorts after every single line, so adding n exams runs n sorts.
     */
    public void adicionarRegistros(Collection<ExameMaterial> exames) {
		for (ExameMaterial exame : exames) {
			ModeloGridTable modelo = getModelo();
			modelo.addLine(exame.toObject());
			modelo.ordenarColuna(0);			
		}
	}

    private ModeloGridTable getModelo() {
		return (ModeloGridTable) tabela.getModel();
    }

    /**
     * Only the first row equal to exame is updated; null or an exam with no row changes nothing
     * and records nothing. The remove before add is needed because HashSet.add keeps an existing
     * equal element, so without it the set would keep an older instance instead of the one just
     * applied.
     */
    public void atualizarRegistro(ExameMaterial exame) {
        if (exame != null) {
            ModeloGridTable modelo = getModelo();
            for (int linha = 0; linha < modelo.getRowCount(); linha++) {
                if (exameEqualsLinha(exame, linha)) {
                    atualizarExameNaLinha(exame, linha);
                    if (alterados.contains(exame))                   
                        alterados.remove(exame);                    
                    alterados.add(exame);
                    return;
                }
            }
        }
    }

    private boolean exameEqualsLinha(ExameMaterial exame, int linha) {
        ModeloGridTable modelo = getModelo();
        return exame.equals((ExameMaterial) modelo.getLineValue(linha)[0]);
    }

    private boolean codigoExameEqualsLinha(ExameMaterial exame, int linha) {
        ModeloGridTable modelo = getModelo();
        ExameMaterial outro = (ExameMaterial) modelo.getLineValue(linha)[0];
        return exame.getCodigo().equalsIgnoreCase(outro.getCodigo());
    }

    /**
     * Matches rows by exam code case-insensitively, ignoring material, and updates every such row.
     * For example, code "GLI" with materials 1 and 2 updates both rows. Each row's own
     * ExameMaterial is recorded, not the argument.
     */
    public void atualizarRegistroIgnorandoMaterial(ExameMaterial exame) {
        if (exame != null) {
            for (int linha = 0; linha < getNumeroDeLinhas(); linha++) {
                if (codigoExameEqualsLinha(exame, linha)) {
                    atualizarExameNaLinha(exame, linha);
                    alterados.add(getExameLinha(linha));
                }
            }
        }
    }

    /**
     * Each setter reads the row's object again and writes it back, so the three updates build on
     * one another.
     */
    private void atualizarExameNaLinha(ExameMaterial exame, int linha) {
        setPrazoNaLinha(exame, linha);
        setValorNaLinha(exame, linha);
        setValorBloqueado(exame, linha);
    }

    /**
     * Each of these setters changes the shown cell and the ExameMaterial in column 0. Storing that
     * object again through setValueAt lets the model register the change.
     */
    private void setValorBloqueado(ExameMaterial exame, int linha) {
        ModeloGridTable modelo = getModelo();
        modelo.setValueAt(exame.getBloqueado(), linha, COL_BLOQUEADO);
        ExameMaterial exameTabela = getExameLinha(linha);
        exameTabela.setBloqueado(exame.getBloqueado());
        setExameNaLinha(exameTabela, linha);
    }

    private int getNumeroDeLinhas() {
        return getModelo().getRowCount();
    }

    private void setValorNaLinha(ExameMaterial exame, int linha) {
        ModeloGridTable modelo = getModelo();
        // The cell shows the formatted string, while the object gets the numeric value.
        modelo.setValueAt(exame.getValorString(), linha, COL_VALOR);
        ExameMaterial exameTabela = getExameLinha(linha);
        exameTabela.setValor(exame.getValor());
        setExameNaLinha(exameTabela, linha);
    }

    private void setPrazoNaLinha(ExameMaterial exame, int linha) {
        ModeloGridTable modelo = getModelo();
        modelo.setValueAt(exame.getPrazo(), linha, COL_PRAZO);
        ExameMaterial exameTabela = getExameLinha(linha);
        exameTabela.setPrazo(exame.getPrazo());
        setExameNaLinha(exameTabela, linha);
    }

    private void setExameNaLinha(ExameMaterial exame, int linha) {
        ModeloGridTable modelo = getModelo();
        modelo.setValueAt(exame, linha, COL_CODIGO);
    }

    private ExameMaterial getExameLinha(int linha) {
        ModeloGridTable modelo = getModelo();
        return (ExameMaterial) modelo.getValueAt(linha, COL_CODIGO);
    }

    private void setCodigoNaLInha(ExameMaterial exame, int linha) {
        ModeloGridTable modelo = getModelo();
        modelo.setValueAt(exame, linha, COL_CODIGO);
    }

    private String getCodigoTabela(int linha) {
        ModeloGridTable modelo = getModelo();
        return modelo.getLineValue(linha)[COL_CODIGO].toString();
    }

    private String getMaterialTabela(int linha) {
        ModeloGridTable modelo = getModelo();
        return modelo.getLineValue(linha)[COL_MATERIAL].toString();
    }

    private String getExameApoioTabela(int linha) {
        ModeloGridTable modelo = getModelo();
        return modelo.getLineValue(linha)[COL_EXAME_APOIO].toString();
    }

    private Boolean getBloqueadoTabela(int linha) {
        ModeloGridTable modelo = getModelo();
        // Parses the cell text: "true" in any case gives true, any other text gives false.
        Boolean bloqueado = Boolean.valueOf(modelo.getLineValue(linha)[COL_BLOQUEADO].toString());
        return bloqueado;
    }

    private String getExameTabela(int linha) {
        ModeloGridTable modelo = getModelo();
        return modelo.getLineValue(linha)[TabelaPrecoExames.COL_EXAME].toString();
    }

    public void atualizarRegistros(HashSet<ExameMaterial> exames) {
        for (ExameMaterial exame : exames) {
            atualizarRegistro(exame);            
        }
    }

    /**
     * Only the rows are cleared; alterados keeps its entries.
     */
    public void limpar() {
        getModelo().clear();
    }

    /**
     * Removes rows whose column 0 object equals exame; null is ignored.
     */
    public void removerRegistro(ExameMaterial exame) {
        if (exame != null) {
            ModeloGridTable modelo = getModelo();
            for (int linha = 0; linha < modelo.getRowCount(); linha++) {
                if (exame.equals(modelo.getLineValue(linha)[COL_CODIGO])) {
                    modelo.removeLine(linha);
                }
            }
        }
    }

    public void addMouseListenerTabela(MouseListener l) {
        tabela.addMouseListener(l);
    }

    public void addKeyListenerTabela(KeyListener l) {
        tabela.addKeyListener(l);
    }

    /**
     * Requires a selected row; getSelectedRow gives -1 when none is selected.
     */
    public ExameMaterial getExameLinhaSelecionada() {
        int linha = tabela.getSelectedRow();
        ModeloGridTable modelo = (ModeloGridTable) tabela.getModel();
        return (ExameMaterial) modelo.getLineValue(linha)[TabelaPrecoExames.COL_CODIGO];
    }
    
    /**
     * Returns a new set, so the caller can change it without affecting this table's record; the
     * elements are the same ExameMaterial objects.
     */
    public Set<ExameMaterial> getAlterados(List<ExameMaterial> exames) {
       return new HashSet<>(alterados);
    }

    @SuppressWarnings("unused")
    private boolean verificaAlteracao(ExameMaterial exame, ExameMaterial exameTabela) {
        return !exame.getValor().equals(exameTabela.getValor())
        || !exame.getPrazo().equals(exameTabela.getPrazo())
        || !exame.getBloqueado().equals(exameTabela.getBloqueado());      
    }
}
