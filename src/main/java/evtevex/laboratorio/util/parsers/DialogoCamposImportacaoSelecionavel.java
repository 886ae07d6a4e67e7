/*
 * Base dialog that shows an import field map as a two-column table of key and description and lets
 * the user pick one row. The choice can be scoped by a combo of split exams. When a list of split
 * exams is given, each entry's code fills the combo and keys mapTabs, the first entry's fields are
 * shown, and changing the combo reloads the table from the mapped entry. getCampoSelecionado
 * encodes the chosen row as field, field@exam#material or an empty string, and setCampoSelecionado
 * parses that same text back to restore the combo and the row.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public abstract class DialogoCamposImportacaoSelecionavel extends AbstractDialogoOKCancelar {
    private Object campoImportacao = "";
    /**
     * Split-exam entries; null or empty means single-exam mode, where the combo is never added to
     * the panel and selections carry no @ or # suffix.
     */
    protected ArrayList<CamposImportacao> listaExamesDesmLabExterno = null;
    protected SteppedComboBox comboDesm = new SteppedComboBox();
    /**
     * Filled in iniciar, from combo item to entry; with a duplicate exam code the later entry
     * replaces the earlier one, while the combo still lists both.
     */
    protected Map<Object, CamposImportacao> mapTabs = new HashMap<Object, CamposImportacao>();
    public ModeloGridTable modelo = new ModeloGridTable(new String[]{"Linha", "Descrição"});
    public JTable table = ComponenteFactory.novoJTable(modelo, new int[]{135, 0});
    public JScrollPane scroll = new JScrollPane(table);
    /**
     * Set only by the two constructors that take it; the other two leave it null.
     */
    public String versaoSelecionada;

    /**
     * Every constructor stores the list before calling iniciar, because iniciar reads the field,
     * not a parameter, to choose between single and split mode.
     */
    public DialogoCamposImportacaoSelecionavel(Dialog pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, titulo);
        this.listaExamesDesmLabExterno = listaExamesDesmLabExterno;
        this.campoImportacao = camposImportacao;
        iniciar(camposImportacao);
    }

    public DialogoCamposImportacaoSelecionavel(Frame pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, titulo);
        this.listaExamesDesmLabExterno = listaExamesDesmLabExterno;
        this.campoImportacao = camposImportacao;
        iniciar(camposImportacao);
    }

    public DialogoCamposImportacaoSelecionavel(Dialog pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno, String versaoSelecionada) {
        super(pai, titulo);
        this.listaExamesDesmLabExterno = listaExamesDesmLabExterno;
        this.campoImportacao = camposImportacao;
        this.versaoSelecionada = versaoSelecionada;
        iniciar(camposImportacao);
    }

    public DialogoCamposImportacaoSelecionavel(Frame pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno, String versaoSelecionada) {
        super(pai, titulo);
        this.listaExamesDesmLabExterno = listaExamesDesmLabExterno;
        this.campoImportacao = camposImportacao;
        this.versaoSelecionada = versaoSelecionada;
        iniciar(camposImportacao);
    }

    public void iniciar(Object camposImportacao) {
        getPanelCentral().setLayout(new BorderLayout());
        if (listaExamesDesmLabExterno != null && !listaExamesDesmLabExterno.isEmpty()) {
            for (CamposImportacao campo : listaExamesDesmLabExterno) {
                comboDesm.addItem(campo.getCodigoExame());
                mapTabs.put(campo.getCodigoExame(), campo);
            }
            // The combo's listener is not registered yet, so filling the combo does not reach it
            // and the first entry's fields are loaded explicitly here.
            carregaCamposImportacao(listaExamesDesmLabExterno.get(0).getCamposImportacao());
            getComboDesm().setBorder(new TitledBorder("Desmembramento"));
            getPanelCentral().add(comboDesm, BorderLayout.NORTH);
        } else {
            carregaCamposImportacao(camposImportacao);
        }
        comboDesm.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CamposImportacao campo = getMapTabs().get(getComboDesm().getSelectedItem());
                carregaCamposImportacao(campo.getCamposImportacao());
            }
        });
        getPanelCentral().add(scroll, BorderLayout.CENTER);
        getPanelCentral().add(new JPanel(), BorderLayout.SOUTH);
        setSize(new Dimension(600, 700));
        ScreenUtil.centralizar(this);
    }

    /**
     * Replaces the whole table. The argument must be a HashMap of String key to String
     * description, otherwise the cast throws ClassCastException. Rows follow HashMap iteration
     * order, which is unsorted.
     */
    private void carregaCamposImportacao(Object camposImportacao) {
        modelo.clear();
        HashMap<String, String> linhas = (HashMap<String, String>) camposImportacao;
        for (String s : linhas.keySet()) {
            String[] linha = new String[2];
            linha[0] = s;
            linha[1] = linhas.get(s);
            modelo.addLine(linha);
        }
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    public boolean getOK() {
        return ok;
    }

    /**
     * With split exams, row key GLI, combo item HEMO and that entry's material 3, the result is
     * GLI@HEMO#3; without split exams it is just GLI. No selected row, or an empty key, gives an
     * empty string.
     */
    public String getCampoSelecionado() {
        String campoSelecionado = null;
        if (table.getSelectedRow() > -1) {
            String exameDesmSelecionado = (listaExamesDesmLabExterno == null || listaExamesDesmLabExterno.isEmpty()) ? "" : "@" + getComboDesm().getSelectedItem();
            campoSelecionado = table.getValueAt(table.getSelectedRow(), 0).toString();
            campoSelecionado = !Funcoes.textoVazio(campoSelecionado) ? campoSelecionado + exameDesmSelecionado : "";
            if (listaExamesDesmLabExterno != null && !listaExamesDesmLabExterno.isEmpty() && !Funcoes.textoVazio(campoSelecionado)) {
                return campoSelecionado + "#" + mapTabs.get(getComboDesm().getSelectedItem().toString()).getMaterialPaiDesm();
            } else {
                return campoSelecionado;
            }
        }
        return "";
    }

    /**
     * Inverse of getCampoSelecionado. For GLI@HEMO#3 the first scanner yields GLI, the second
     * splits HEMO#3, HEMO is selected and 3 is read and dropped. GLI#HEMO takes the part after #
     * as the exam. Each part must be non-empty, since Scanner.next throws NoSuchElementException
     * when no token remains.
     */
    public void setCampoSelecionado(String campoSelecionado) {
        Scanner scanner;
        if (!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("@") && campoSelecionado.contains("#")) {
            // formato: campo@exameDesmembrado#materialPai
            scanner = new Scanner(campoSelecionado).useDelimiter("\\@");
            campoSelecionado = scanner.next();
            scanner = new Scanner(scanner.next()).useDelimiter("\\#");
            String exameDesmSelecionado = scanner.next();
            scanner.next();
            // The combo is set before the row search, so its listener, when it fires, has already
            // reloaded the table for that exam.
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
        } else if (!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("#")) {
            String exameDesmSelecionado = campoSelecionado.split("#")[1];
            campoSelecionado = campoSelecionado.split("#")[0].trim();
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
        }
        // Case-insensitive match on the key column. setRowSelectionInterval replaces the
        // selection, so when several keys match the last one stays selected, and with no match the
        // earlier selection is kept.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.getValueAt(i, 0).toString().equalsIgnoreCase(campoSelecionado)) {
                table.setRowSelectionInterval(i, i);
            }
        }
    }

    public SteppedComboBox getComboDesm() {
        return comboDesm;
    }

    public Map<Object, CamposImportacao> getMapTabs() {
        return mapTabs;
    }

    public JTable getTable() {
        return table;
    }

    public JScrollPane getScroll() {
        return scroll;
    }

    public ArrayList<CamposImportacao> getListaExamesDesmLabExterno() {
        return listaExamesDesmLabExterno;
    }


}
