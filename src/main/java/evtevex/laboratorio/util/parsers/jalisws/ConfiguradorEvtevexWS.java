/*
 * Builds a dialog for choosing one exam imported for an external lab, marking which of its
 * additional data are selected and setting times for its result lines, then keeping that choice as
 * the exam's XML. The exam table is loaded once from getExamesImportados and filtered by the
 * Localizar field. Each selection change clears and refills the additional-data and result-line
 * tables from the chosen exam and the XML currently held. setXML preloads a stored XML by
 * selecting the matching exam row and overlaying its checks and times. acaoOk writes the checked
 * data and edited times back into the selected exam object and keeps its XML as the value getXML
 * returns.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
import evtevex.laboratorio.util.parsers.alvaro.DadoAdicional;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens to the exam table's selection so the two detail tables always show the exam in the
 * selected row.
 */
public class ConfiguradorEvtevexWS extends AbstractConfigurador implements ListSelectionListener {
	private static final int[] COLUNAS_RESULTADOS={75,0,150};
	private static final int[] COLUNAS_DADOS_ADICIONAIS={0,40};
	private static final int[] COLUNAS_EXAMES={125,0,90};

	/**
	 * Record keys: the first three match the property names of modExa's columns, while the fourth
	 * stores the exam object itself and has no visible column.
	 */
	private static final String COD_EXA="codigoExame";
	private static final String DESC_EXA="descricaoExame";
	private static final String MATERIAL="material";
	private static final String OBJ_EXAME_ALVARO="objExameEvtevexWS";
	
	private ModeloResultSet modExa=new ModeloResultSet("Código","codigoExame","Descrição","descricaoExame","Material","material");
	private JTable tableExa=ComponenteFactory.novoJTable(modExa,this,COLUNAS_EXAMES);
	private JTextField textLocalizar=new JTextField();

	private ModeloResultSet modDadosAdicionais=new ModeloResultSet("Dado Adicional","dadoAdicional","Sel","selecionado");
	private JTable tableDadosAdicionais=ComponenteFactory.novoJTable(modDadosAdicionais,null,COLUNAS_DADOS_ADICIONAIS);
	private JScrollPane scrollDadosAdicionais=new JScrollPane(tableDadosAdicionais);

	private ModeloResultSet modLinhasResultados=new ModeloResultSet("Código","codigo","Descrição","descricao","Tempos","tempos");
	private JTable tableLinhasResultados=ComponenteFactory.novoJTable(modLinhasResultados,null,COLUNAS_RESULTADOS);
	private JScrollPane scrollLinhasResultados=new JScrollPane(tableLinhasResultados);
	
	/**
	 * Starts empty. setXML replaces it with any valid XML, even one whose exam is not in the
	 * table, and a successful acaoOk replaces it with the edited exam's XML.
	 */
	private String xmlSelecionado="";
	
	public ConfiguradorEvtevexWS(Frame pai,String codigoLabExterno) {
		super(pai,"Configuração para exames do EvtevexWS",codigoLabExterno);
		iniciar();
	}
	public ConfiguradorEvtevexWS(Dialog pai,String codigoLabExterno) {
		super(pai,"Configuração para exames do EvtevexWS",codigoLabExterno);
        iniciar();
    }
	public ConfiguradorEvtevexWS(Frame pai,String titulo,String codigoLabExterno) {
		super(pai,titulo,codigoLabExterno);
		iniciar();
	}
	public ConfiguradorEvtevexWS(Dialog pai,String titulo,String codigoLabExterno) {
		super(pai,titulo,codigoLabExterno);
		iniciar();
	}
	@Override
	public String getXML() {
		return xmlSelecionado;
	}

	@Override
	public void setXML(String xml) {
		// Invalid XML leaves both the held XML and the tables untouched.
		if (ExameEvtevexWS.isXmlValido(xml)) {
			xmlSelecionado=xml;
			ExameEvtevexWS exa=new ExameEvtevexWS(xml);
			//seta a table de exames
			for (int i=0;i<tableExa.getRowCount();i++) {
				Registro reg=modExa.getRegistro(i);
				if (reg==null) {
					continue;
				}
				if (exa.equals(reg.getValor(OBJ_EXAME_ALVARO))) {
					// The row is selected before the two overlay calls because valueChanged clears
					// and refills both detail tables from the selected exam, which would wipe
					// marks made earlier.
					tableExa.setRowSelectionInterval(i,i);
					tableExa.scrollRectToVisible(tableExa.getCellRect(i,0,true));
                    setXmlDadosAdicionais(exa);
                    setXmlLinhaResultados(exa);
                    return ;
				}
			}
		} else {
			return ;
		}
	}

    /**
     * Only ever sets checks to TRUE, comparing by toString, so rows already checked by
     * atualizarDadosAdicionais stay checked and nothing is unchecked.
     */
    private void setXmlDadosAdicionais(ExameEvtevexWS exa) {
        for (int j=0;j<modDadosAdicionais.getRowCount();j++) {
            Registro r=modDadosAdicionais.getRegistro(j);
            for (DadoAdicional dado : exa.getDadosAdicionais()) {
                if (dado.toString().equals(r.getValor("dadoAdicional").toString())) {
                    r.setValor("selecionado",Boolean.TRUE);
                }
            }
        }
    }

    /**
     * Result lines are matched by code ignoring case, and each matching row gets its times
     * replaced by those stored in the XML; rows without a match keep their current times.
     */
    private void setXmlLinhaResultados(ExameEvtevexWS exa) {
        for (int j=0;j<modLinhasResultados.getRowCount();j++) {
            Registro r=modLinhasResultados.getRegistro(j);
            for (LinhaResultado linha : exa.getLinhasResultado()) {
                if (linha.getCodigo().equalsIgnoreCase(r.getValor("codigo").toString())) {
                    r.setValor("tempos", new Tempos(linha.getTempos()));
                }
            }
        }
    }
    public static String getDescricaoExameSelecionado(String xml) {
		if (xml!=null) {
			ExameEvtevexWS exa=new ExameEvtevexWS(xml);
			return exa.getDescricao();
		} else {
			return "";
		}
	}
	public static String getCodigoIdentExameLabExterno(String xml) {
		if (xml!=null) {
			ExameEvtevexWS exa=new ExameEvtevexWS(xml);
			// Joins material, code and a fixed 1 with pipes, so material "SAN" and code "HEM" give
			// "SAN|HEM|1"; a null XML gives an empty string.
			return exa.getMaterial()+"|"+exa.getCodigo()+"|1";
		} else {
			return "";
		}
	}
	/**
	 * Any owner that is neither a Frame nor a Dialog, including null, yields null instead of a
	 * dialog.
	 */
	public static ConfiguradorEvtevexWS novaInstancia(Object pai,String codigoLabExterno) {
		if (pai instanceof Frame) {
			return new ConfiguradorEvtevexWS((Frame)pai,codigoLabExterno);
		} else if (pai instanceof Dialog) {
			return new ConfiguradorEvtevexWS((Dialog)pai,codigoLabExterno);
		} else {
			return null;
		}
	}
	private void iniciar() {
		JScrollPane scrollExa=new JScrollPane(tableExa);
		scrollExa.setPreferredSize(new Dimension(650,200));

		scrollDadosAdicionais.setPreferredSize(new Dimension(650,100));
		modDadosAdicionais.setColunaEditavel("selecionado");
		// Fixes the "Sel" checkbox column at 30 pixels so the data column takes the remaining
		// width.
		TableColumn col=tableDadosAdicionais.getColumnModel().getColumn(1);
		col.setMinWidth(30);
		col.setMaxWidth(30);

		scrollLinhasResultados.setPreferredSize(new Dimension(650,100));

		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames",null,scrollExa,montarPanelLocalizar(),null,null),BorderLayout.NORTH);
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Dados Adicionais",scrollDadosAdicionais,null,null,null,null),BorderLayout.CENTER);
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Linhas Resultados",scrollLinhasResultados,null,null,null,null),BorderLayout.SOUTH);

		configurarTabelas();
		definirAcaoTeclas();
		
		// Exams are loaded after the tables and keys are set up and before pack, so the dialog
		// opens with every imported exam listed.
		carregarExames();

		pack();
		setSize(getPreferredSize());
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
	}
	private JPanel montarPanelLocalizar() {
		textLocalizar.setPreferredSize(new Dimension(10,22));
		// Runs on every edit of the search text: it filters by exam description and selects the
		// first remaining row so the detail tables follow the filter.
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(),()->{
			modExa.filtrar(DESC_EXA,textLocalizar.getText());
			if (modExa.getRowCount()>0) {
				tableExa.setRowSelectionInterval(0,0);
			}
		});
		JPanel panelLocalizar=ComponenteFactory.novoJPanelBorderLayout(textLocalizar,null,null,null,
				ComponenteFactory.novoJLabel("Localizar:",'L',new Dimension(70,22),textLocalizar));
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5,2,5,2));
		return panelLocalizar;
	}
	private void configurarTabelas() {
		TableColumnModel mod=tableExa.getColumnModel();
		// Code and material columns are capped at 70 pixels and centred; the description column
		// gets the remaining width.
		mod.getColumn(0).setMaxWidth(70);
		mod.getColumn(2).setMaxWidth(70);

		CorTableCellRenderer renderer=new CorTableCellRenderer();
		renderer.setAlinhamentoColuna(0,SwingConstants.CENTER);
		renderer.setAlinhamentoColuna(2,SwingConstants.CENTER);
		tableExa.setDefaultRenderer(Object.class,renderer);
	}

	private void definirAcaoTeclas() {
		// Arrow keys on the content pane move the exam selection only while the table itself lacks
		// focus, so the list can be stepped through while typing in Localizar. With no selection
		// (row -1), Up does nothing.
		ScreenUtil.addActionMap((JComponent)getContentPane(),KeyStroke.getKeyStroke(KeyEvent.VK_UP,0,false),"up",new AbstractAction(){
			@Override public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()) {
					int row=tableExa.getSelectedRow();
					if (row>0) {
						tableExa.setRowSelectionInterval(row-1,row-1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row-1,0,false));
					}
				}
			}
		});
		ScreenUtil.addActionMap((JComponent)getContentPane(),KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0,false),"down",new AbstractAction(){
			@Override public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()) {
					int row=tableExa.getSelectedRow();
					// With no selection and at least one row, -1 is below the last index, so Down
					// selects row 0; on an empty table -1 < -1 fails and nothing happens.
					if (row<tableExa.getRowCount()-1) {
						tableExa.setRowSelectionInterval(row+1,row+1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row+1,0,false));
					}
				}
			}
		});
		// Space on the result-lines table opens the time editor for its selected row.
		ScreenUtil.addActionMap(tableLinhasResultados,KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false),"space", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                inserirTempoLinhaResultado(tableLinhasResultados.getSelectedRow());
            }
        });

	}

	private void carregarExames() {
		for (ExameEvtevexWS exame : ExameEvtevexWS.getExamesImportados(getCodigoLabExterno())) {
			Registro reg=new Registro();
			reg.setValor(COD_EXA,exame.getCodigo());
			reg.setValor(DESC_EXA,exame.getDescricao());
			reg.setValor(MATERIAL,exame.getMaterialDescricao()); 
			// The exam object is kept in the record so selection handlers and acaoOk can get it
			// back without searching.
			reg.setValor(OBJ_EXAME_ALVARO,exame);
			modExa.addRegistro(reg);
		}
	}
	@Override
	public boolean acaoOk() {
		ExameEvtevexWS exa=getExameSelecionado();
		if (exa==null) {
			Funcoes.mensagem(this,"Nenhum exame foi selecionado",Funcoes.MENSAGEM_ERRO);
			return false;
		} else {
			// Returns false both when no exam is selected and when a result line has no times.
			return atualizarXMLSelecionado();
		}
	}

    /**
     * Changes are made on the exam object stored in the exam table's record, so they remain when
     * that exam is selected again in this dialog.
     */
    private boolean atualizarXMLSelecionado() {
        ExameEvtevexWS exa=getExameSelecionado();
        if (exa!=null) {
            List<DadoAdicional> dados=new ArrayList<>();
            adicionaDadosAdicionais(dados);
            //atualiza a linhaResultado do exa
            for (int i=0;i<modLinhasResultados.getRowCount();i++) {
                Registro r=modLinhasResultados.getRegistro(i);
                // A row whose tempos value is null stops the save with an error. Lines copied
                // before it stay changed on the exam, but xmlSelecionado is left as it was.
                if (r.getValor("tempos")!=null) {
                    adicionaLinhaResultadoTempos(exa, r);
                } else {
                    Funcoes.mensagem(this,"A linha de resultado: "+r.getValor("descricao").toString()+" esta sem tempo!",Funcoes.MENSAGEM_ERRO);
                    return false;
                }

            }
            // Replaces the exam's additional data with only the checked ones, in table order.
            exa.setDadosAdicionais(dados);
            xmlSelecionado=exa.getXml();
            return true;
        }
        return false;
    }

    private void adicionaLinhaResultadoTempos(ExameEvtevexWS exa, Registro r) {
        //for para setar os tempos 
        for (LinhaResultado l : exa.getLinhasResultado()) {
            // Every line whose code matches the row's code ignoring case receives the row's times.
            if (l.getCodigo().equalsIgnoreCase(r.getValor("codigo").toString())) {
                // The line's existing times are cleared, then each time of the row is added with
                // addTempo.
                l.getTempos().clear();
                for (String tempo : ((Tempos)r.getValor("tempos")).getTempos()) {
                    l.addTempo(tempo);
                }
            }
        }
    }

    private void adicionaDadosAdicionais(List<DadoAdicional> dados) {
        //adiciona os dados adicionais para o exame selecionado
        for (int i=0;i<modDadosAdicionais.getRowCount();i++) {
            Registro r=modDadosAdicionais.getRegistro(i);
            // Only rows whose check holds TRUE are collected; unchecked rows are dropped from the
            // exam.
            if (r.contemValor("selecionado",Boolean.TRUE)) {
                dados.add((DadoAdicional)r.getValor("dadoAdicional"));
            }
        }
    }

    private ExameEvtevexWS getExameSelecionado() {
		// Yields null when the selected row has no record, which acaoOk reports as no exam
		// selected.
		Registro reg=modExa.getRegistro(tableExa.getSelectedRow());
		if (reg!=null) {
			return (ExameEvtevexWS)reg.getValor(OBJ_EXAME_ALVARO);
		} else {
			return null;
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		Registro reg=modExa.getRegistro(tableExa.getSelectedRow());
		if (reg!=null) {
			atualizarDadosAdicionais((ExameEvtevexWS)reg.getValor(OBJ_EXAME_ALVARO));
            atualizarLinhasResultados((ExameEvtevexWS)reg.getValor(OBJ_EXAME_ALVARO));
		}
	}

	private void atualizarDadosAdicionais(ExameEvtevexWS exame) {
		modDadosAdicionais.limpar();
		// For each additional data item, the row starts checked only if the held XML belongs to
		// this same exam code and contains a dado with equal descricao and unidade. For example,
		// an XML for exam X with dado Peso/kg checks Peso/kg in exam X but not in any other exam.
		if (!exame.getDadosAdicionais().isEmpty()) {
			for (DadoAdicional dado : exame.getDadosAdicionais()) {
				Registro r=new Registro();
				r.setValor("dadoAdicional",dado);
				//ve se o exame esta no XML selecionado
				String xmlExame=StringUtil.getValor(xmlSelecionado,"exame");
				boolean semDado=true;
				for (String xmlDado : StringUtil.getValores(xmlSelecionado,"dado")) {
					if (StringUtil.getValor(xmlExame,"codigo").equals(exame.getCodigo()) && 
							StringUtil.getValor(xmlDado,"descricao").equals(dado.getDescricao()) &&  
							StringUtil.getValor(xmlDado,"unidade").equals(dado.getUnidade())) {
						r.setValor("selecionado",Boolean.TRUE);
						semDado=false;
						break;
					} else {
						r.setValor("selecionado",Boolean.FALSE);
					}
				}
				// Covers an XML with no dado entries, where the inner loop never runs and the row
				// would otherwise have no check value.
				if (semDado) {
					r.setValor("selecionado",Boolean.FALSE);
				}
				modDadosAdicionais.addRegistro(r);
			}
		}
	}

	private void atualizarLinhasResultados(ExameEvtevexWS exame) {
		modLinhasResultados.limpar();
		if (!exame.getLinhasResultado().isEmpty()) {
			for (LinhaResultado l : exame.getLinhasResultado()) {
				String descricao=l.getDescricao();
				// Only lines whose description contains "$$" are listed, showing the text before
				// the first "$$", so "Glicose$$jejum" appears as "Glicose".
				if (descricao.indexOf("$$")<0) {
					continue;
				}
				Registro r=new Registro();
				r.setValor("codigo",l.getCodigo());
				r.setValor("descricao",descricao.substring(0,descricao.indexOf("$$")));
				// Each row starts with the exam's own times, which setXML may then overwrite from
				// the stored XML.
				r.setValor("tempos", new Tempos(l.getTempos()));
				modLinhasResultados.addRegistro(r);
			}
		}
	}
    private void inserirTempoLinhaResultado(int row) {
        // No selected row (-1) means there is nothing to edit.
        if (row<0) { return ; }
        Registro r=modLinhasResultados.getRegistro(row);
        EditarTempoLinhaResultado tela=new EditarTempoLinhaResultado(this, r.getValor("descricao").toString(), r.getValor("tempos"));
        tela.setVisible(true);
        // Whatever the editor's getTempos returns after setVisible becomes the row's times and is
        // checked for null when acaoOk saves.
        r.setValor("tempos", tela.getTempos());
        repaint();
    }

}
