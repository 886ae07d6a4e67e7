/*
 * Lists, in a two-column table, the fields that can be imported from a parsed Solução XML tree,
 * and turns the chosen row into a field key and back. iniciar fills the table through
 * carregaCampos and the recursive getCampo. When breakdown exams are given, a combo lists them and
 * reloads the table for the chosen one through a map from code to CamposImportacao.
 * getCampoSelecionado encodes the selected row with its breakdown and parent material, and
 * setCampoSelecionado decodes that key, moves the combo and reselects the row, so iniciar must
 * have run first.
 */
package evtevex.laboratorio.util.parsers.solucao;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardiniImpl;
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

public class DialogoCamposImportacaoSolucao extends DialogoCamposImportacaoSelecionavel {
    private String campoSelecionado = "";
    private JTabbedPane abaCampos;
    private HashMap<String, String[]> campos;

    public static DialogoCamposImportacaoSolucao novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        // Only a Frame or Dialog owner gives a dialog; any other owner, null included, returns
        // null.
        if (pai instanceof Frame) return new DialogoCamposImportacaoSolucao((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
        else if (pai instanceof Dialog) return new DialogoCamposImportacaoSolucao((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
        else return null;
    }

    public DialogoCamposImportacaoSolucao(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. Solução", camposImportacao, listaExamesDesmLabExterno);
    }

    public DialogoCamposImportacaoSolucao(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. Solução", camposImportacao, listaExamesDesmLabExterno);
    }

    @Override
    public void iniciar(Object camposImportacao) {
        modelo = new ModeloGridTable(new String[]{"Linha", "Descrição"});
        table = ComponenteFactory.novoJTable(modelo, new int[]{0});
        scroll = new JScrollPane(table);

        getPanelCentral().setLayout(new BorderLayout());

        // With breakdowns, each code goes into the combo and into the map that the listener and
        // getCampoSelecionado read, and the table starts with the first breakdown's fields.
        if((getListaExamesDesmLabExterno() != null) && !getListaExamesDesmLabExterno().isEmpty()){

            for(CamposImportacao campo : getListaExamesDesmLabExterno()){
                getComboDesm().addItem(campo.getCodigoExame());
                //add no map os nomes dos desmembramentos e o CamposImportacao correspondente
                getMapTabs().put(campo.getCodigoExame(), campo);
            }

            //carrega o primeiro elemento
            carregaCampos(getListaExamesDesmLabExterno().get(0).getCamposImportacao());

            getComboDesm().setBorder(new TitledBorder("Desmembramento"));
            getPanelCentral().add(getComboDesm(), BorderLayout.NORTH);
        }
        else //usa os common values do labext
            carregaCampos(camposImportacao);

        // The listener is registered after the combo is filled, so adding items does not reload
        // the table; afterwards each selection replaces the rows with the chosen breakdown's
        // fields.
        getComboDesm().addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                CamposImportacao campo = getMapTabs().get(getComboDesm().getSelectedItem());
                //carrega os campos do desmembramento selecionado
                carregaCampos(campo.getCamposImportacao());
            }
        });

        getPanelCentral().add(scroll, BorderLayout.CENTER);
        setSize(new Dimension(800, 500));
        ScreenUtil.centralizar(this);
    }

    /**
     * Builds the element name plus ':attribute=value' when the element has an ID attribute;
     * element Exame with ID codigo=10 gives 'Exame:codigo=10'.
     */
    private static String getNomeAtributo(ElementoHPardini ele) {

        StringBuilder bui = new StringBuilder(ele.getNome());

        if (ele.contemAtributoID()) {
            bui.append(':');
            bui.append(ele.getNomeAtributoID());
            bui.append('=');
            bui.append(ele.getValorAtributoID());
        }

        return bui.toString();
    }

    private void carregaCampos(Object camposImportacao) {
        // Clearing first makes a breakdown switch replace rows rather than append them; the
        // argument must be an ElementoHPardiniImpl or the cast throws.
        modelo.clear();

        ElementoHPardiniImpl linhas = (ElementoHPardiniImpl) camposImportacao;

        for(ElementoHPardini el : linhas.getFilhos()){
            getCampo(el, "Exame|");
        }
    }

    /**
     * Adds a (name, value) row for each element with a non-empty value, then visits its children.
     * A Nome child of an element whose parent is Resultado becomes a field row. Other children are
     * recursed into unless named MascaraEntrada, Descricao or ValorReferencia, whose data reach
     * the table only through the Nome case.
     */
    private void getCampo(ElementoHPardini el, String no){

        if (!Funcoes.textoVazio(el.getValor())){
            String[] linha = new String[2];
            linha[0] = el.getNome();
            linha[1] = el.getValor();
            modelo.addLine(linha);
        }
        if (el.contemFilhos()){

            for(ElementoHPardini filho : el.getFilhos()) {

                // For example, children Nome=HEM, MascaraEntrada=99 and ValorReferencia=10-20 add
                // 'HEM' / 'Campo HEM Mascara: 99', then 'ValorReferencia_HEM' / '10-20', then the
                // fixed block row 'ValorReferencia'; only the first ValorReferencia child is used.
                if ((el.getPai().getNome().equalsIgnoreCase("Resultado")) && (filho.getNome().equalsIgnoreCase("Nome"))){

                    String[] linha = new String[2];
                    linha[0] = filho.getValor();

                    linha[1] = "Campo " + filho.getValor() + " Mascara: " + el.getFilho("MascaraEntrada").getValor();
                    modelo.addLine(linha);

                    //adiciona valor de referencia do campo
                    if (el.contemFilho("ValorReferencia")){
                        String[] vref = new String[2];
                        vref[0] = el.getFilhos("ValorReferencia").get(0).getNome() + "_" + filho.getValor();
                        vref[1] = el.getFilhos("ValorReferencia").get(0).getValor();
                        modelo.addLine(vref);
                    }

                    //adiciona o valor de referencia do bloco
                    String[] vref = new String[2];
                    vref[0] = "ValorReferencia";
                    vref[1] = "Valor de refêrencia Bloco";

                    modelo.addLine(vref);
                }
                else{
                    //não adiciona os campos MascaraEntrada, Descricao e ValorReferencia
                    if ( (!filho.getNome().equalsIgnoreCase("MascaraEntrada")) &&
                            (!filho.getNome().equalsIgnoreCase("Descricao")) &&
                            (!filho.getNome().equalsIgnoreCase("ValorReferencia"))){
                        //recursividade
                        getCampo(filho, el.getPai().getNome());
                    }

                }
            }
        }
    }

    @Override
    public String getCampoSelecionado() {
        // Returns null when no row is selected. With breakdowns the key is
        // 'field@breakdown#parentMaterial', e.g. 'HEM@HEMOG#SANGUE'; otherwise it is the bare
        // field name.
        if (table.getSelectedRow() > -1){
            String exameDesmSelecionado = (((getListaExamesDesmLabExterno() != null) && !getListaExamesDesmLabExterno().isEmpty()) ? "@"+getComboDesm().getSelectedItem() : "");

            if( ((getListaExamesDesmLabExterno() != null) && !getListaExamesDesmLabExterno().isEmpty()) )
                return table.getValueAt(table.getSelectedRow(), 0).toString() + exameDesmSelecionado+"#"+getMapTabs().get(getComboDesm().getSelectedItem().toString()).getMaterialPaiDesm();
            else
                return table.getValueAt(table.getSelectedRow(), 0).toString() + exameDesmSelecionado;
        }
        else
            return null;
    }

    @Override
    public void setCampoSelecionado(String campoSelecionado) {
        this.campoSelecionado = campoSelecionado;
        if ((!Funcoes.textoVazio(campoSelecionado)) && (campoSelecionado.contains("@") && campoSelecionado.contains("#"))) {
            // 'HEM@HEMOG#SANGUE' gives field 'HEM' and breakdown 'HEMOG'. The material token is
            // read and dropped, and if nothing follows '#' that read throws
            // NoSuchElementException. The field above keeps the whole string.
            Scanner scanner = new Scanner(campoSelecionado).useDelimiter("\\@");
            campoSelecionado = scanner.next();

            scanner = new Scanner(scanner.next()).useDelimiter("\\#");
            String exameDesmSelecionado = scanner.next();
            scanner.next();
            // The combo moves before the row search so that its listener has loaded that
            // breakdown's fields when rows are matched.
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());

        } else if((!Funcoes.textoVazio(campoSelecionado)) && (campoSelecionado.contains("#"))) {
            // 'HEM#HEMOG' picks breakdown 'HEMOG' and field 'HEM', both trimmed.
            String exameDesmSelecionado = campoSelecionado.split("#")[1];
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
            campoSelecionado = campoSelecionado.split("#")[0].trim();
        }

        // Matching ignores case. With several matches the last one stays selected, and with none
        // the selection is left as it was.
        for (int i = 0; i < table.getRowCount(); i++){
            if (table.getValueAt(i, 0).toString().equalsIgnoreCase(campoSelecionado))
                table.setRowSelectionInterval(i, i);
        }
    }
}
