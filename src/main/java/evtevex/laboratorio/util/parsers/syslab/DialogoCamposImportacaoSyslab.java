/*
 * Shows a dialog in which one Syslab import field is picked from a two-column table of key and
 * description. The table's rows come from a field map passed in directly. When breakdown exams are
 * supplied instead, each exam has its own map and a combo box at the top switches the table
 * between them. setCampoSelecionado decodes an encoded selection, switches the combo (whose
 * listener reloads the table) and then highlights the matching row, so the table and combo must
 * already be built by iniciar.
 */
package evtevex.laboratorio.util.parsers.syslab;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;
import evtevex.laboratorio.util.parsers.unilab.ServiceImportacaoUnilab;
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

public class DialogoCamposImportacaoSyslab extends DialogoCamposImportacaoSelecionavel {

    private String campoSelecionado = "";
    private JTabbedPane abaCampos;
    private HashMap<String, String[]> campos;
    private ServiceImportacaoUnilab siu;

    /**
     * Picks the constructor that matches the parent window type; any other parent, null included,
     * yields null instead of a dialog.
     */
    public static DialogoCamposImportacaoSyslab novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        if (pai instanceof Frame) {
            return new DialogoCamposImportacaoSyslab((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
        } else if (pai instanceof Dialog) {
            return new DialogoCamposImportacaoSyslab((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
        } else {
            return null;
        }
    }
    
    public DialogoCamposImportacaoSyslab(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. Syslab", camposImportacao, listaExamesDesmLabExterno);
    }

    public DialogoCamposImportacaoSyslab(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. Syslab", camposImportacao, listaExamesDesmLabExterno);
    }

    @Override
    public void iniciar(Object camposImportacao) {
        // Builds the shared model, table and scroll pane that carregaCamposImportacao and
        // setCampoSelecionado work on later.
        modelo = new ModeloGridTable(new String[]{"Linha", "Descrição"});
        table = ComponenteFactory.novoJTable(modelo, new int[]{0, 0});
        scroll = new JScrollPane(table);
        
        getPanelCentral().setLayout(new BorderLayout());
        
        // With breakdown exams, each exam code becomes a combo item and a mapTabs key, and the
        // first exam's fields fill the table; with none, the combo is never added to the panel and
        // the table shows the fields passed in.
        if (listaExamesDesmLabExterno != null && !listaExamesDesmLabExterno.isEmpty()) {
            for (CamposImportacao campo : listaExamesDesmLabExterno) {
                comboDesm.addItem(campo.getCodigoExame());
                mapTabs.put(campo.getCodigoExame(), campo);
            }
            carregaCamposImportacao(listaExamesDesmLabExterno.get(0).getCamposImportacao());
            getComboDesm().setBorder(new TitledBorder("Desmembramento"));
            getPanelCentral().add(comboDesm, BorderLayout.NORTH);
        } else { 
            carregaCamposImportacao(camposImportacao);
        }
        
        // The listener is attached only after the combo has been filled, so adding items does not
        // trigger reloads. Afterwards every combo change, including setSelectedItem calls, reloads
        // the table with the selected exam's fields.
        comboDesm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CamposImportacao campo = getMapTabs().get(getComboDesm().getSelectedItem());
                carregaCamposImportacao(campo.getCamposImportacao());
            }
        });
        
        getPanelCentral().add(scroll, BorderLayout.CENTER);
        setSize(new Dimension(800, 500));
        ScreenUtil.centralizar(this);
    }
    
    @SuppressWarnings("unchecked")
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
        if (!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("@") && campoSelecionado.contains("#")) {
            Scanner scanner = new Scanner(campoSelecionado).useDelimiter("\\@");

            String valor = scanner.next();
            scanner = new Scanner(scanner.next()).useDelimiter("\\#");
            
            String tit = scanner.next();
            String exameDesmSelecionado = tit;
            scanner.next();
            campoSelecionado = valor;
            // Selecting the breakdown fires the combo listener, which reloads the table before the
            // row search below runs.
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
            
        } else if (!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("#")) {
            
            String exameDesmSelecionado = campoSelecionado.split("#")[1];
            campoSelecionado = campoSelecionado.split("#")[0].trim();
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
        }
        
        // The comparison ignores case. Each match replaces the selection, so when keys repeat only
        // the last matching row stays selected.
        for(int i=0; i < table.getRowCount(); i++){
            if(table.getValueAt(i, 0).toString().equalsIgnoreCase(campoSelecionado)){
                table.setRowSelectionInterval(i, i);
            }
        }
    }
}
