/*
 * Dialog for choosing which imported Reação exam a local exam maps to. carregarExames fills a
 * searchable table from ExameReacao.getExamesImportados, and typing in the search box filters it
 * by description. Each selection change refreshes a second table listing the exam's requisites and
 * collection material. acaoOk stores the chosen exam's XML in xmlSelecionado, which getXML returns
 * and the exige methods scan for keywords. setXML restores a saved choice by reselecting the
 * matching row.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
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
import java.util.StringTokenizer;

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
import javax.swing.table.TableColumnModel;

public class ConfiguradorReacao extends AbstractConfigurador implements ListSelectionListener {

    private static final String COD_EXA = "codigoExame";
    private static final String DESC_EXA = "descricaoExame";
    private static final String MATERIAL = "material";
    /**
     * Record key that holds the ExameReacao object itself; no column in modExa declares this key,
     * so the object travels hidden with each row.
     */
    private static final String OBJ_EXAME_REACAO = "objExameReacao";
    /**
     * Column headers are paired with record keys; carregarExames fills these three keys, and the
     * search filter looks only at DESC_EXA.
     */
    private ModeloResultSet modExa = new ModeloResultSet(
            "Código", COD_EXA,
            "Descrição", DESC_EXA,
            "Material", MATERIAL);
    private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{70, 0, 130});
    private JTextField textLocalizar = new JTextField();
    /**
     * Detail rows come only from atualizarDadosAdicionais, one row per requisite.
     */
    private ModeloResultSet modDadosAdicionais = new ModeloResultSet(
            "Requisitos", "requisitos",
            "Material Coleta", "material_coleta");
    private JTable tableDadosAdicionais = ComponenteFactory.novoJTable(modDadosAdicionais, null, new int[]{0,0});
    private JScrollPane scrollDadosAdicionais = new JScrollPane(tableDadosAdicionais);
    /**
     * Starts empty, so every exige method returns false until setXML or acaoOk stores an exam's
     * XML.
     */
    private String xmlSelecionado = "";

    @Override
    public boolean exigeTempoDiurese() {
		// Keyword check over the whole stored XML in upper case, so it matches the phrase in any
		// case and anywhere in the text, tags included.
		if (xmlSelecionado != null && !Funcoes.textoVazio(xmlSelecionado)) {
			if(xmlSelecionado.toUpperCase().contains("TEMPO DIURESE")) {
				return true;
			}
			return false;
		}
		return false;
    }

	@Override
	public boolean exigeVolumeDiurese() {
		if (xmlSelecionado != null && !Funcoes.textoVazio(xmlSelecionado)) {
			if(xmlSelecionado.toUpperCase().contains("VOLUME")) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean exigePeso() {
		if (xmlSelecionado != null && !Funcoes.textoVazio(xmlSelecionado)) {
			if(xmlSelecionado.toUpperCase().contains("PESO")) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean exigeAltura() {
		if (xmlSelecionado != null && !Funcoes.textoVazio(xmlSelecionado)) {
			if(xmlSelecionado.toUpperCase().contains("ALTURA")) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean exigeJejum() {
		if (xmlSelecionado != null && !Funcoes.textoVazio(xmlSelecionado)) {
			if(xmlSelecionado.toUpperCase().contains("JEJUM")) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean exigeMedicamento() {
		if (xmlSelecionado != null && !Funcoes.textoVazio(xmlSelecionado)) {
			if(xmlSelecionado.toUpperCase().contains("MEDICAMENTO")) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean exigeDUM() {
		if (xmlSelecionado != null && !Funcoes.textoVazio(xmlSelecionado)) {
			// DUM is a three-letter substring, so it matches wherever those letters appear
			// together in the XML, including inside longer words.
			if(xmlSelecionado.toUpperCase().contains("DUM")) {
				return true;
			}
			return false;
		}
		return false;
	}

    public ConfiguradorReacao(Frame pai, String codigoLabExterno) {
        super(pai, "Configuração para exames do Laboratório Reação", codigoLabExterno);
        iniciar();
    }

    public ConfiguradorReacao(Dialog pai, String codigoLabExterno) {
        super(pai, "Configuração para exames do Laboratório Reação", codigoLabExterno);
        iniciar();
    }

    /**
     * Returns the last XML stored by setXML or acaoOk rather than the current table selection, so
     * moving between rows without OK changes nothing.
     */
    @Override
    public String getXML() {
        return xmlSelecionado;
    }

    @Override
    public void setXML(String xml) {
        // Invalid XML is ignored and the previous choice is kept; valid XML is stored even when no
        // table row matches it.
        if (ExameReacao.isXmlValido(xml)) {
            xmlSelecionado = xml;
            ExameReacao exa = new ExameReacao(xml);
            for (int i = 0; i < tableExa.getRowCount(); i++) {
                Registro reg = modExa.getRegistro(i);
                // Rows are compared with ExameReacao.equals against the stored object; the first
                // match is selected, scrolled into view and ends the search.
                if (reg != null &&
                        exa.equals(reg.getValor(OBJ_EXAME_REACAO))) {
                    tableExa.setRowSelectionInterval(i, i);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
                    return;
                }
            }
        }
    }

    /**
     * Parses the XML only to read the exam name; null gives an empty string.
     */
    public static String getDescricaoExameSelecionado(String xml) {
        if (xml != null) {
            ExameReacao exa = new ExameReacao(xml);
            return exa.getNomeExame();
        }
        return "";
    }

    public static String getCodigoIdentExameLabExterno(String xml) {
        if (xml != null) {
            ExameReacao exa = new ExameReacao(xml);
            // Identifier in the form material|exam|1, e.g. material 10 and exam GLI give
            // "10|GLI|1"; null XML gives an empty string.
            return exa.getCodigoMaterialPadrao() + "|" + exa.getCodigoExame() + "|1";
        }
        return "";
    }

    /**
     * Returns null when the parent is neither a Frame nor a Dialog.
     */
    public static ConfiguradorReacao novaInstancia(Object pai, String codigoLabExterno) {
        if (pai instanceof Frame) {
            return new ConfiguradorReacao((Frame) pai, codigoLabExterno);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorReacao((Dialog) pai, codigoLabExterno);
        }
        return null;
    }

    private void iniciar() {
        JScrollPane scrollExa = new JScrollPane(tableExa);
        scrollExa.setPreferredSize(new Dimension(650, 200));
        scrollDadosAdicionais.setPreferredSize(new Dimension(650, 50));
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(
                ComponenteFactory.novoJPanelBorderLayout(
                "Exames",
                null,
                scrollExa,
                montarPanelLocalizar(),
                null,
                null),
                BorderLayout.NORTH);
        getPanelCentral().add(
                ComponenteFactory.novoJPanelBorderLayout(
                "Dados Adicionais",
                scrollDadosAdicionais,
                null,
                null,
                null,
                null),
                BorderLayout.CENTER);
        // Key bindings and rows are set up before pack, which sizes the dialog from the fixed
        // scroll-pane preferred sizes. Focus then goes to the search box so that typing filters at
        // once.
        configurarTabelas();
        definirAcaoTeclas();
        carregarExames();
        pack();
        setSize(getPreferredSize());
        ScreenUtil.requisitarFoco(textLocalizar);
        ScreenUtil.centralizar(this);
    }

    private JPanel montarPanelLocalizar() {
        textLocalizar.setPreferredSize(new Dimension(10, 22));
        ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {

            @Override
            public void run() {
                // Runs on every text change: it filters the exam model by description and selects
                // the first remaining row, so the arrow keys and OK have a target.
                modExa.filtrar(DESC_EXA, textLocalizar.getText());
                if (modExa.getRowCount() > 0) {
                    tableExa.setRowSelectionInterval(0, 0);
                }
            }
        });
        JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(
                textLocalizar,
                null,
                null,
                null,
                ComponenteFactory.novoJLabel(
                "Localizar:",
                'L',
                new Dimension(70, 22),
                textLocalizar));
        panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        return panelLocalizar;
    }

    private void configurarTabelas() {
        TableColumnModel mod = tableExa.getColumnModel();
        // The code and material columns are capped at 70 pixels and centred, which leaves the
        // spare width to the description column.
        mod.getColumn(0).setMaxWidth(70);
        mod.getColumn(2).setMaxWidth(70);
        CorTableCellRenderer renderer = new CorTableCellRenderer();
        renderer.setAlinhamentoColuna(0, SwingConstants.CENTER);
        renderer.setAlinhamentoColuna(2, SwingConstants.CENTER);
        tableExa.setDefaultRenderer(Object.class, renderer);
    }

    private void definirAcaoTeclas() {
        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts only when the table lacks focus, since JTable handles the arrow keys itself
                // when focused; this lets the arrows move the selection while the user types in
                // the search box.
                if (!tableExa.hasFocus()) {
                    int row = tableExa.getSelectedRow();
                    // With no selection getSelectedRow is -1, so up does nothing.
                    if (row > 0) {
                        tableExa.setRowSelectionInterval(row - 1, row - 1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
                    }
                }
            }
        });
        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()) {
                    int row = tableExa.getSelectedRow();
                    // From no selection (-1), down selects row 0; with an empty table the test -1
                    // < -1 fails and nothing happens.
                    if (row < tableExa.getRowCount() - 1) {
                        tableExa.setRowSelectionInterval(row + 1, row + 1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
                    }
                }
            }
        });
    }

    private void carregarExames() {
        // Each imported exam becomes one row, keeping its ExameReacao object under
        // OBJ_EXAME_REACAO for later selection and for matching in setXML.
        for (ExameReacao exame : ExameReacao.getExamesImportados(getCodigoLabExterno())) {
            Registro reg = new Registro();
            reg.setValor(COD_EXA, exame.getCodigoExame());
            reg.setValor(DESC_EXA, exame.getNomeExame());
            reg.setValor(MATERIAL, exame.getNomeMaterialPadrao());
            reg.setValor(OBJ_EXAME_REACAO, exame);
            modExa.addRegistro(reg);
        }

        getExameSelecionado();
    }

    @Override
    public boolean acaoOk() {
        // With no row selected the dialog shows an error and stays open; otherwise the exam's own
        // XML replaces xmlSelecionado.
        ExameReacao exa = getExameSelecionado();
        if (exa == null) {
            Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        xmlSelecionado = exa.getXml();
        return true;
    }

    private ExameReacao getExameSelecionado() {
        // getSelectedRow gives -1 when nothing is selected; a null record from the model then
        // yields null.
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null) {
            return (ExameReacao) reg.getValor(OBJ_EXAME_REACAO);
        }
        return null;
    }

    private void atualizarDadosAdicionais(ExameReacao exame) {
        // Cleared first so that a previous exam's rows never remain when the new exam has no extra
        // data.
        modDadosAdicionais.limpar();
        if (exame.getDadosAdicionais() != null &&
                (!Funcoes.textoVazio(exame.getDadosAdicionais().getMaterialColeta()) ||
                !Funcoes.textoVazio(exame.getDadosAdicionais().getRequisitos()))) {
            // os requisitos vêm separados por "+"
            StringTokenizer tokenizer = new StringTokenizer(exame.getDadosAdicionais().getRequisitos(), "+");
            // Each trimmed token becomes one row sharing the same material, e.g. "Jejum + Peso"
            // gives the rows Jejum and Peso; an empty requisitos string adds no rows.
            while (tokenizer.hasMoreTokens()) {
                Registro r = new Registro();
                r.setValor("requisitos", tokenizer.nextToken().trim());
                r.setValor("material_coleta", exame.getDadosAdicionais().getMaterialColeta());
                modDadosAdicionais.addRegistro(r);
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Refreshes the details table for the new selection; when nothing is selected, the old
        // rows are left as they were.
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null) {
            atualizarDadosAdicionais((ExameReacao) reg.getValor(OBJ_EXAME_REACAO));
        }
    }
}
