/*
 * Dialog that lists import fields in a two-column table (field name and description) so the user
 * can pick one. When a list of exam splits is given, a combo box switches between them. iniciar
 * builds the table and picks its source: the first split's field map when the list has entries,
 * otherwise the single map passed in. carregaCamposImportacao refills the table from a map and
 * runs again whenever the combo changes. setCampoSelecionado decodes a field reference, moves the
 * combo to the named split, then selects the matching row in the table built by iniciar.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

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
import java.util.LinkedHashMap;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Tela para escolha do campo, em um MAP de campos, conforme
 * item solicitado
 *
 */
public class DialogoCamposImportacaoMercolabWS extends DialogoCamposImportacaoSelecionavel {
    
    /**
     * Cria uma nova instância de DialogoCamposImportacaoMercolabWS
     */
    public static DialogoCamposImportacaoMercolabWS novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        return (pai instanceof Frame) ?
            new DialogoCamposImportacaoMercolabWS((Frame) pai, camposImportacao, listaExamesDesmLabExterno) :
            new DialogoCamposImportacaoMercolabWS((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
    }
    
    /**
     * Cria uma nova instância de Diálogo de Campos de Importação para Frame
     */
    private DialogoCamposImportacaoMercolabWS(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. Mercolab", camposImportacao, listaExamesDesmLabExterno);
    }
    
    /**
     * Cria uma nova instância de Diálogo de Campos de Importação para Dialog
     */
    private DialogoCamposImportacaoMercolabWS(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. Mercolab", camposImportacao, listaExamesDesmLabExterno);
    }

    /**
     * Constrói os componentes da interface com o usuário
     */
    @Override
    public void iniciar(Object camposImportacao) {
        // Column 0 holds the map key that setCampoSelecionado matches against; column 1 shows the
        // description.
        modelo = new ModeloGridTable(new String[] {"Linha", "Descrição"});
        table = ComponenteFactory.novoJTable(modelo, new int[] {170, 0});
        scroll = new JScrollPane(table);

        getPanelCentral().setLayout(new BorderLayout());
        if (listaExamesDesmLabExterno != null && !listaExamesDesmLabExterno.isEmpty()) {
            for (CamposImportacao campo : listaExamesDesmLabExterno) {
                // The combo shows exam codes, and mapTabs maps each code back to its split, which
                // is how the listener finds the fields to show.
                comboDesm.addItem(campo.getCodigoExame());
                mapTabs.put(campo.getCodigoExame(), campo);
            }

            // The first split's fields are shown at start, matching the item that the combo
            // selects when it receives its first entry.
            carregaCamposImportacao(listaExamesDesmLabExterno.get(0).getCamposImportacao());

            getComboDesm().setBorder(new TitledBorder("Desmembramento"));
            getPanelCentral().add(comboDesm, BorderLayout.NORTH);
        }
        else {
            @SuppressWarnings("unchecked")
            LinkedHashMap<String, String> campos = (LinkedHashMap<String, String>) camposImportacao;
            // The format name is read from the "nomeFormato" key. The whole map is loaded
            // afterwards, so that key also appears as a row in the table.
            JLabel labelDescricaoFormato = new JLabel(campos.get("nomeFormato"));

            getPanelCentral().add(labelDescricaoFormato, BorderLayout.NORTH);
            carregaCamposImportacao(camposImportacao);
        }
        // The listener is attached only after the combo has been filled, so adding items above
        // does not trigger reloads. Later selection changes, including the one made by
        // setCampoSelecionado, reload the table from mapTabs.
        comboDesm.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                CamposImportacao campo = getMapTabs().get(getComboDesm().getSelectedItem());

                carregaCamposImportacao(campo.getCamposImportacao());
            }
        });
        getPanelCentral().add(scroll, BorderLayout.CENTER);

        setSize(new java.awt.Dimension(550, 720));
        ScreenUtil.centralizar(this);
    }

    private void carregaCamposImportacao(Object camposImportacao) {
        // Clearing first makes each call replace the rows rather than add to them.
        modelo.clear();
        @SuppressWarnings("unchecked")
        HashMap<String, String> linhas = (HashMap<String, String>) camposImportacao;
        for (String s : linhas.keySet()) {
            String[] linha = new String[2];
            linha[0] = s;
            linha[1] = linhas.get(s);
            modelo.addLine(linha);
        }
    }

    /**
     * Mostra o diálogo
     */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
    }

    /**
     * Informa se o usuário pressionou o botão OK
     */
    @Override
    public boolean getOK()
    {
        return ok;
    }

    @Override
    public void setCampoSelecionado(String campoSelecionado) {
        /** Condição para seleção da linha do grid, quando o campo selecionado
         * venha de um desmembramento
         */
        if (Funcoes.textoVazio(campoSelecionado) == false &&
            campoSelecionado.contains("@") &&
            campoSelecionado.contains("#")) {
            // For "A|GLICOSE@HEMO#1" the split code is the text between '@' and '#' ("HEMO"), and
            // the field is the text between '|' and '@' ("GLICOSE"). With no '|', indexOf returns
            // -1, so the field starts at position 0.
            String exameDesmSelecionado = campoSelecionado.substring(campoSelecionado.indexOf("@") + 1, campoSelecionado.indexOf("#"));
            campoSelecionado = campoSelecionado.substring(campoSelecionado.indexOf("|") + 1, campoSelecionado.indexOf("@"));

            // Changing the combo fires the listener and reloads the table with that split's
            // fields, so the row search below runs on the new rows.
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
        }
        /** Envia como campo selecionado, somente o nome do campo a ser importado no laudo,
         * para termos como referência as colunas a serem alinhadas */
        else if (Funcoes.textoVazio(campoSelecionado) == false &&
                      campoSelecionado.contains("~")) {
            // The value must contain a '|': with none, split returns a single element and index 1
            // throws. For "A~X|GLICOSE" the field becomes "GLICOSE".
            String[] nomes = campoSelecionado.split("\\|");
            campoSelecionado = nomes[1].trim();
        }
        // A field that still contains '~' after decoding selects no row.
        if (Funcoes.textoVazio(campoSelecionado) == false
            && campoSelecionado.contains("~") == false) {
            // setRowSelectionInterval replaces any earlier selection, so if several rows match
            // case-insensitively, the last one stays selected.
            for (int i = 0; i < table.getRowCount(); i++) {
                if (table.getValueAt(i, 0).toString().equalsIgnoreCase(campoSelecionado))
                    table.setRowSelectionInterval(i, i);
            }
        }
    }
}
