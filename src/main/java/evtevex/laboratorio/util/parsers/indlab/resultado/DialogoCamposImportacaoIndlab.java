/*
 * A Swing dialog for choosing one import field from a two-column table of key and description,
 * filled from the maps built by CamposImportacaoIndlab. When a list of split exams is supplied, a
 * combo box lists the exam codes, and choosing one reloads the table from that exam's map.
 * Otherwise the table shows the single map that was passed in. setCampoSelecionado uses the table
 * and combo prepared by iniciar: it parses a stored selection string, sets the combo, and then
 * selects the matching table row.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class DialogoCamposImportacaoIndlab extends DialogoCamposImportacaoSelecionavel {

    private String campoSelecionado = "";
    private JTabbedPane abaCampos;
    private HashMap<String, String[]> campos;

    /**
     * Returns null for a parent that is neither a Frame nor a Dialog.
     */
    public static DialogoCamposImportacaoIndlab novaInstancia(Object pai, Object camposImportacao,
                                                              ArrayList<CamposImportacao> listaExamesDesmLabExterno) {

        if (pai instanceof Frame) {
            return new DialogoCamposImportacaoIndlab((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
        } else if (pai instanceof Dialog) {
            return new DialogoCamposImportacaoIndlab((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
        } else {
            return null;
        }
    }

    public DialogoCamposImportacaoIndlab(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. IndLab", camposImportacao, listaExamesDesmLabExterno);
    }

    public DialogoCamposImportacaoIndlab(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. IndLab", camposImportacao, listaExamesDesmLabExterno);
    }

    @Override
    public void iniciar(Object camposImportacao) {
        this.modelo = new ModeloGridTable(new String[]{"Linha", "Descrição"});
        this.table = ComponenteFactory.novoJTable(this.modelo,
                new int[]{0, 0});
        this.scroll = new JScrollPane(this.table);
        getPanelCentral().setLayout(new BorderLayout());

        // Without split exams the combo is never added to the panel, although the listener below
        // is still attached to it.
        if (listaExamesDesmLabExterno == null || listaExamesDesmLabExterno.isEmpty()) {
            carregaCamposImportacao(camposImportacao);
        } else {
            for (final CamposImportacao campo : listaExamesDesmLabExterno) {
                comboDesm.addItem(campo.getCodigoExame());
                // Entries are keyed by getCodigoExame, which for CamposImportacaoIndlab is the
                // parent exam code. Duplicate codes replace each other in the map, but each one
                // still adds an item to the combo.
                mapTabs.put(campo.getCodigoExame(), campo);
            }
            // The first exam's fields are shown until the combo selection changes.
            carregaCamposImportacao(listaExamesDesmLabExterno.get(0).getCamposImportacao());

            getComboDesm().setBorder(new TitledBorder("Desmembramento"));
            getPanelCentral().add(comboDesm, BorderLayout.NORTH);
        }

        comboDesm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // The selected combo item is used as the key into the exam map filled in iniciar.
                CamposImportacao campo = getMapTabs().get(getComboDesm().getSelectedItem());
                carregaCamposImportacao(campo.getCamposImportacao());
            }
        });

        getPanelCentral().add(scroll, BorderLayout.CENTER);
        this.setSize(new Dimension(400, 600));
        ScreenUtil.centralizar(this);
    }

    private void carregaCamposImportacao(Object camposImportacao) {
        modelo.clear();
        // The cast works because LinkedHashMap extends HashMap, and iterating the map keeps
        // insertion order, so the "Nenhum" row comes first.
        HashMap<String, String> linhas = (HashMap) camposImportacao;
        for (String s : linhas.keySet()) {
            String[] linha = new String[2];
            linha[0] = s;
            linha[1] = linhas.get(s);
            modelo.addLine(linha);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public boolean getOK() {
        return ok;
    }

    @Override
    public void setCampoSelecionado(String campoSelecionado) {

        // formatos aceitos: "campo@exameDesm#..." ou "campo#exameDesm"
        if (!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("@") && campoSelecionado.contains("#")) {
            // Example: "itemNome_1@EXA#X" gives the field "itemNome_1" and then splits "EXA#X" on
            // '#'. This gives the exam "EXA", and the extra next() call reads "X". Scanner throws
            // NoSuchElementException if no text follows the '#'.
            Scanner scanner = new Scanner(campoSelecionado).useDelimiter("\\@");
            campoSelecionado = scanner.next();
            scanner = new Scanner(scanner.next()).useDelimiter("\\#");
            String exameDesmSelecionado = scanner.next();
            scanner.next();
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
        } else if (!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("#")) {
            // Example: "itemNome_1#EXA" selects the exam "EXA" and searches for the field
            // "itemNome_1".
            String exameDesmSelecionado = campoSelecionado.split("#")[1];
            campoSelecionado = campoSelecionado.split("#")[0].trim();
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
        }

        // Keys are compared without regard to case. Each match replaces the previous row
        // selection, so when there are several matches the last one stays selected.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.getValueAt(i, 0).toString().equalsIgnoreCase(campoSelecionado)) {
                table.setRowSelectionInterval(i, i);
            }
        }
    }
}
