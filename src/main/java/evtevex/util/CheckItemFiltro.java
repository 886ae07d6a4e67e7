/*
 * Combines a check box and a button into one Swing component that lets the user pick filter values
 * from a dialog. Ticking the box enables the button, and the button opens one of two dialogs. When
 * pesquisaAvancada is false it opens DialogoFiltro, fed from a fixed list or from a table and
 * filter. When pesquisaAvancada is true it opens NovoDialogoFiltro, fed from a table or from the
 * sql text. If the user confirms, the record count and chosen values are copied back and an HTML
 * tooltip lists up to ten of them. The classic dialog's choices are kept as per-column string
 * arrays, and the new dialog's choices as an array of row arrays.
 */
package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CheckItemFiltro extends JComponent implements ActionListener {
    private JCheckBox checkBox;
    private JButton button;

    private String tabela;
    private String tituloFiltro;
    private String filtro;
    private String[] campos;
    private String[] colunas;
    private int[] colunasSelecao;
    private int[] tamanhoColunas;

    private int colunaHint;
    private int qtdeRegistros;
    private int colunaOrdenacao;
    private boolean considerarComoSelect;

    private boolean pesquisaAvancada;
    private boolean executarAoAbrir = false;
    
    /**
     * Maps a column index to the values chosen in that column. After a confirmed classic dialog it
     * holds exactly the columns listed in colunasSelecao. naoSelecionados is filled the same way
     * with the values left unchosen.
     */
    private Map<Integer, String[]> selecionados = new HashMap<Integer, String[]>();
    private Map<Integer, String[]> naoSelecionados = new HashMap<Integer, String[]>();

    /**
     * Each element is an Object[] row. The array is handed to NovoDialogoFiltro as the starting
     * selection and replaced by that dialog's result when the user confirms.
     */
    private Object[] selecionadosNovoFiltro = null;
    
    /**
     * When set, the classic dialog receives this list instead of the table name and filter.
     */
    private ArrayList<Object[]> consultaFixa = null;

    /**
     * Passed to NovoDialogoFiltro in place of tabela, but only when considerarComoSelect is true.
     */
    private String sql;

    /**
     * Every shorter constructor delegates to the full one, with null column selection and sort
     * column 0 unless those are given.
     */
    public CheckItemFiltro(String tituloCheck,
                           String tituloBotao,
                           String tituloFiltro,
                           String filtro) {
        this(tituloCheck, tituloBotao, tituloFiltro, filtro, null, 0, false);
    }
    
    public CheckItemFiltro(String tituloCheck,
            String tituloBotao,
            String tituloFiltro,
            String filtro,
            boolean pesquisaAvancada) {
			this(tituloCheck, tituloBotao, tituloFiltro, filtro, null, 0, pesquisaAvancada);
	}

    public CheckItemFiltro(String tituloCheck,
                           String tituloBotao,
                           String tituloFiltro,
                           String filtro,
                           int colunaOrdenacao, boolean pesquisaAvancada) {
        this(tituloCheck, tituloBotao, tituloFiltro, filtro, null, colunaOrdenacao, pesquisaAvancada);
    }

    public CheckItemFiltro(String tituloCheck,
                           String tituloBotao,
                           String tituloFiltro,
                           String filtro,
                           int[] colunasSelecao, boolean pesquisaAvancada) {
        this(tituloCheck, tituloBotao, tituloFiltro,
                filtro, colunasSelecao, 0, pesquisaAvancada);
    }

    public CheckItemFiltro(String tituloCheck,
                           String tituloBotao,
                           String tituloFiltro,
                           String filtro,
                           int[] colunasSelecao,
                           int colunaOrdenacao, boolean pesquisaAvancada) {
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        setLayout(new java.awt.BorderLayout());

        add(checkBox = ComponenteFactory.
            novoJCheckBox(tituloCheck, this), java.awt.BorderLayout.WEST);
        if (checkBox != null && tituloCheck != null) {
					checkBox.setName(tituloCheck);
				}
        add(button = ComponenteFactory.
            novoJButton(tituloBotao, (char) 0, this, null, null, false), java.awt.BorderLayout.EAST);
        if (button != null) {
					// The button is named after tituloCheck, not tituloBotao, so both children
					// carry the same name.
					button.setName(tituloCheck);
				}
        if (button != null) {
					button.setMaximumSize(new Dimension(60, 20));
				}
        if (button != null) {
					button.setPreferredSize(new Dimension(60, 20));
				}
        this.tituloFiltro = tituloFiltro;
        this.filtro = filtro;
        // A null column list becomes {0}, so only column 0 is copied back from the classic dialog.
        this.colunasSelecao = (colunasSelecao == null ? new int[] {0} : colunasSelecao);
        this.colunaOrdenacao = colunaOrdenacao;
        this.pesquisaAvancada = pesquisaAvancada;
        setMinimumSize(new Dimension(20, 20));
        // Sends focus that reaches the composite on to the check box, but only when the box can
        // take it.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (checkBox.isEnabled() && checkBox.isFocusable()) {
									checkBox.grabFocus();
								}
            }
        });
    }

    public void setDados(String tabela,
                         String[] campos,
                         String[] colunas,
                         int[] tamanhoColunas) {
        setDados(tabela, campos, colunas, tamanhoColunas, false);
    }

    public void setDados(String tabela,
                         String[] campos,
                         String[] colunas,
                         int[] tamanhoColunas,
                         boolean considerarComoSelect) {
        // This overload and the four-argument one pass false for pesquisaAvancada, so they switch
        // back to the classic dialog even if the constructor asked for the advanced one. They also
        // pass true for executarAoAbrir.
        setDados(tabela, campos, colunas, tamanhoColunas, 0, considerarComoSelect, false, true);
    }

    public void setDados(String tabela,
                         String[] campos,
                         String[] colunas,
                         int[] tamanhoColunas,
                         int colunaOrdenacao, boolean pesquisaAvancada) {
        setDados(tabela, campos, colunas, tamanhoColunas, colunaOrdenacao, false,
        		pesquisaAvancada,true);
    }

    /**
     * Stores the data source for the dialogs and overwrites the sort column and dialog choice set
     * by the constructor, so the last call wins. It must run before the button is pressed.
     */
    public void setDados(String tabela,
                         String[] campos,
                         String[] colunas,
                         int[] tamanhoColunas,
                         int colunaOrdenacao,
                         boolean considerarComoSelect,
                         boolean pesquisaAvancada, boolean executarAoAbrir) {
        this.tabela = tabela;
        this.campos = campos;
        this.colunas = colunas;
        this.tamanhoColunas = tamanhoColunas;
        this.colunaOrdenacao = colunaOrdenacao;
        this.considerarComoSelect = considerarComoSelect;
        this.pesquisaAvancada = pesquisaAvancada;
        this.executarAoAbrir = executarAoAbrir;
    }

    /**
	 * @param sel
     */
    public void setSelecionados(String[] sel) {
        setSelecionados(sel, 0);
    }
    
    /**
     * @param sel
     * @param coluna
     */
    public void setSelecionados(String[] sel, int coluna) {
        // Null or empty input is ignored, which keeps the earlier array for that column. The check
        // box is not changed.
        if (sel != null && sel.length > 0) {
            selecionados.put(new Integer(coluna), sel);
        }
    }
    
    public String[] getSelecionados() {
        return getSelecionados(0);
    }
    
    public String[] getNaoSelecionados() {
        return getNaoSelecionados(0);
    }

    /**
     * @param coluna
     */
    public String[] getSelecionados(int coluna) {
        // Returns null both when the column has no entry and when its array is empty.
        return (selecionados.get(new Integer(coluna)) != null) &&
            (selecionados.get(new Integer(coluna)).length > 0)
            ? selecionados.get(new Integer(coluna))
            : null;
    }
    
    /**
     * @param coluna
     */
    public String[] getNaoSelecionados(int coluna) {
        return (naoSelecionados.get(new Integer(coluna)) != null) &&
            (naoSelecionados.get(new Integer(coluna)).length > 0)
            ? naoSelecionados.get(new Integer(coluna))
            : null;
    }
    
    /**
     * Counts the rows of the given table that belong to Variaveis.filialPadrao. It returns 0 when
     * the query yields no row, or when anything throws, after showing the error message.
     */
    public int getQuantidadeRegistros(String tabelaBanco) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select count(1) as result  from ").append(tabelaBanco);
        buf.append(" where fil_codigo  = ").append(Variaveis.filialPadrao);
        Statement st = null;
        ResultSet rs = null;
        try {
			st = Conexao.getStatement();
			rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}
		}
		catch(Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CheckitemFiltro:245");
			return 0;
		}
		finally {
			// The result set is closed before its statement, and a failure in either close is
			// ignored so the other still runs.
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch(Exception e) {
				// nothing more to release for the result set
			}
			try {
				if (st != null) {
					st.close();
				}
			}
			catch(Exception e) {
				// nothing more to release for the statement
			}
		}
    }
    
    /**
     * Returns null when nothing is selected. It also returns null when the number of selected rows
     * equals the row count of tabela, which runs a count query on each call. For example, 5 chosen
     * rows in a table of 5 give null, while 3 of 5 give a three-element array.
     */
    public String[] getSelecionadosAvancado(int coluna) {
        String retorno[];
        Object auxArray[];
        if (selecionadosNovoFiltro == null ||
        		selecionadosNovoFiltro.length ==0 ||
        		selecionadosNovoFiltro.length == this.getQuantidadeRegistros(tabela)) {
			return null;
		}
        retorno = new String[selecionadosNovoFiltro.length];
        for (int i = 0; i < selecionadosNovoFiltro.length; i++) {
        	auxArray = (Object[])selecionadosNovoFiltro[i];
        	// A null row leaves a null entry in the result, and coluna must be a valid index in
        	// every non-null row.
        	if(auxArray !=null){
        	retorno[i] = auxArray[coluna].toString();
        	}
        }
        return retorno;
    }
    
    /**
     * <pre>
     *   array = lista
     *   	[0]	= registro 0
     * 			{"36", "  8"},
     *  ...
     * </pre>
     */
    public Object[] getSelecionadosAvancado() {
        Object retorno[];
        Object auxArray[];
        if (selecionadosNovoFiltro == null ||
        		selecionadosNovoFiltro.length ==0 ||
        		!checkBox.isSelected()) {
			return null;
		}
        retorno = new Object[selecionadosNovoFiltro.length];
        for (int i = 0; i < selecionadosNovoFiltro.length; i++) {
        	auxArray = (Object[])selecionadosNovoFiltro[i];
        	retorno[i] = auxArray;
        }
        return retorno;
    }
    
    /**
     * A null argument keeps the previous selection. The outer array is copied but the rows are
     * shared, and each element must be an Object[] or the cast throws.
     */
    public void setSelecionadosAvancado(Object [] valores) {
        if (valores != null) {
            Object valor[];
            selecionadosNovoFiltro = new Object[valores.length];
            for (int i = 0; i < valores.length; i++) {
            	valor = (Object[]) valores[i];
                selecionadosNovoFiltro[i] = valor;
            }
        }

    }

    public void setEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
        // The button is enabled only when the component is enabled and the box is ticked.
        button.setEnabled(checkBox.isSelected() && enabled);
    }

    public boolean isSelected() {
        return checkBox.isSelected();
    }

    /**
     * Only column 0 is checked, and an unticked box counts as empty whatever is stored.
     */
    public boolean vazio() {
        return !isSelected() ||
        		selecionados.get(0) == null ||
        		selecionados.get(0).length == 0;
    }

    /**
     * Unlike unticking by a click in actionPerformed, this keeps the stored selections and the
     * tooltip.
     */
    public void setSelected(boolean selected) {
        checkBox.setSelected(selected);
        button.setEnabled(selected);
    }

    /**
     * Leaves naoSelecionados and selecionadosNovoFiltro as they are.
     */
    public void clear() {
        checkBox.setSelected(false);
        button.setEnabled(false);
        setToolTipText(null);
        selecionados.clear();
    }

    public void setColunaHint(int coluna) {
        colunaHint = coluna;
    }

    public int getQtdeRegistros() {
        return qtdeRegistros;
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == checkBox) {
            button.setEnabled(checkBox.isSelected());
            // Unticking drops the per-column choices and the tooltip. selecionadosNovoFiltro is
            // kept and is offered again the next time the dialog opens.
            if (!checkBox.isSelected()) {
                selecionados.clear();
                setToolTipText(null);
            }
        }
        else if (o == button) {
        	if (!pesquisaAvancada) { //Executa o DialogoFiltro
        		DialogoFiltro df = DialogoFiltro.novaInstancia(getTopLevelAncestor(),
        				tituloFiltro);
        		if (df != null) {
        			// A fixed list takes precedence over tabela and filtro.
        			if (consultaFixa != null) {
        				df.setDados(selecionados, campos, colunas, tamanhoColunas, consultaFixa,
        						colunaOrdenacao);
        			}
        			else {
        				df.setDados(selecionados, tabela, campos, colunas, tamanhoColunas, filtro,
        						considerarComoSelect, colunaOrdenacao, true);
        			}
        			df.setVisible(true);
        			// Only a confirmed dialog updates the count and selections, so cancelling
        			// leaves the earlier choices in place.
        			if (df.ok()) {
        				qtdeRegistros = df.getQtdeRegistros();
        				atualizarSelecionados(df);
        			}
        		}
        	}else{//Executa o NovoDialogoFiltro
        		NovoDialogoFiltro df = NovoDialogoFiltro.novaInstancia
        		(getTopLevelAncestor(),tituloFiltro);
        		// considerarComoSelect decides whether the new dialog gets sql or tabela as its
        		// source. The two branches are otherwise the same.
        		if(considerarComoSelect && df != null ){
        			df.setDados(selecionadosNovoFiltro, sql, campos, colunas,
        					tamanhoColunas,filtro,considerarComoSelect,colunaOrdenacao,
        					executarAoAbrir);
        			df.setVisible(true);
        			if (df.ok()) {
        				qtdeRegistros = df.getQtdeRegistros();
        				atualizarSelecionados(df);
        			}
        		}else if (df != null) {
            		df.setDados(selecionadosNovoFiltro, tabela, campos, colunas,
            				tamanhoColunas, filtro,considerarComoSelect,
            				colunaOrdenacao,executarAoAbrir);
            		df.setVisible(true);
            		if (df.ok()) {
            			qtdeRegistros = df.getQtdeRegistros();
            			atualizarSelecionados(df);
            		}
                }
        	}
        }
    }

    /**
     * Rebuilds both maps from scratch for each column in colunasSelecao, so columns outside that
     * list are dropped.
     */
    private void atualizarSelecionados(DialogoFiltro df) {
    	selecionados.clear();
        for (int col : colunasSelecao) {
        	selecionados.put(new Integer(col), df.getSelecionados(col));
        }
        
        naoSelecionados.clear();
        for (int col : colunasSelecao) {
        	naoSelecionados.put(new Integer(col), df.getNaoSelecionados(col));
        }
        
        // The tooltip uses colunaHint, which need not be one of the stored columns. With 12
        // values, the loop appends items 0 to 9 and, at i equal to 9, an extra "..." item.
        String[] tmp = df.getSelecionados(colunaHint);
        if (tmp.length == 0) {
        	setToolTipText(null);
        }
        else {
            StringBuilder bui = new StringBuilder("<html><b>Filtro selecionado: </b><br>");
            for (int i = 0; i < 10 && i < tmp.length; i++) {
                bui.append("<li>");
                bui.append(tmp[i]);
                bui.append("<br>");
                if (i == 9) {
                	bui.append("<li>...<br>");
                }
            }
            bui.append("</html>");
            setToolTipText(bui.toString());
        }
    }
    
    private void atualizarSelecionados(NovoDialogoFiltro df) {
        // Replaces the stored rows with the dialog's result, and an empty result clears the
        // tooltip.
        selecionadosNovoFiltro = df.getSelecionados();
        if (selecionadosNovoFiltro.length == 0) {
        	setToolTipText(null);
        }
        else {
            StringBuilder bui = new StringBuilder("<html><b>Filtro selecionado: </b><br>");
            for (int i = 0; i < 10 && i < selecionadosNovoFiltro.length; i++) {
                bui.append("<li>");
                Object[] aux = (Object[])selecionadosNovoFiltro[i];
                // Joins the cells of a row with ", " and skips null cells, so the row {"36", "
                // 8"} shows as "36,   8".
                for (int j = 0; j < aux.length; j++) {
                	if(j >0){
                		bui.append(", ");
                	}
                	if(aux[j] != null) {
						bui.append(aux[j].toString());
					}
                }
                bui.append("<br>");
                if (i == 9) {
                	bui.append("<li>...<br>");
                }
            }
            bui.append("</html>");
            setToolTipText(bui.toString());
        }
    }
    /**
     * A lista de arrays devera ser no formato:
     * <pre>
     *   array = lista
     *   	[0]	= registro 0
     * 			{"36", "  8"},
     *  ...
     * </pre>
     * @param valores
     *            ArrayList com os valores da consulta fixa
     */
    public void setConsultaFixa(ArrayList<Object[]> valores) {
        // A null list is ignored. The list reference is stored as is, so later changes to it by
        // the caller are seen here.
        if (valores != null) {
			consultaFixa = valores;
		}
    }

    /**
     * @return Retorna a Lista de valores para consulta fixa, caso esta exista.
     */
    public ArrayList<Object[]> getConsultaFixa() {
    	return consultaFixa;
    }

    /**
     * Metodo para realizar a reinicializacao da lista de consulta fixa
     */
    public void removerConsultaFixa() {
    	if(consultaFixa != null) {
			consultaFixa = null;
		}
    }
    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    public void setTitulo(String titulo){
        checkBox.setText(titulo);
    }
    
    public void setTamanhoPreferidoCheck(Dimension dimension){
		checkBox.setPreferredSize(dimension);
    }
    
    public void setTamanhoMinimoCheck(Dimension dimension){
		checkBox.setMinimumSize(dimension);
    }
    
    public boolean isPesquisaAvancada() {
        return pesquisaAvancada;
    }

    public JCheckBox getCheckBox() {
        return checkBox;
    }

    public JButton getButton() {
        return button;
    }
    
    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
