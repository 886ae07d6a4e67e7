/*
 * Edits a list of fixed lines stored as XML strings, one per line. DialogoLinhasFixas is seeded
 * with the chart's labels and the current items. On OK its items go through setValor, which keeps
 * only strings that ObjetoLinhaFixa can parse, and the label then shows their titles.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Grafico;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorLinhasFixas extends Editor {
    private JLabel rotulo = new JLabel();
    private JButton button = new JButton("...");
    private List<String> itens = new ArrayList<String>();

    public EditorLinhasFixas( ) {
        add(rotulo, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.setPreferredSize(new Dimension(20, 20));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogoLinhasFixas di = DialogoLinhasFixas.novaInstancia(getTopLevelAncestor());
                if (di != null) {
                    di.setRotulos(getRotulos());
                    di.setItens(itens);
                    di.setVisible(true);
                    if (di.ok()) {
                        setValor(di.getItens());
                        fireChangeListener();
                    }
                }
            }
        }
        );
    }

    public void setValor(Object valor) {
        // The list is cleared first, so any value that is not a List leaves the editor empty and
        // the label reads "Vazio".
        itens.clear();
        if (valor instanceof List) {
            for (Object o : (ArrayList<Object>)valor) {
                if (o instanceof String) {
                    String xml = o.toString();
                    // Parsing only filters here; the XML string, not the parsed object, is what
                    // gets stored.
                    ObjetoLinhaFixa ob = ObjetoLinhaFixa.newFromXML(xml);
                    if (ob != null) {
                        itens.add(xml);
                    }
                }
            }
        }
        rotulo.setText((String)getValorUsuario());
    }

    public Object getValor() {
        return itens;
    }

    public Object getValorUsuario() {
        if (itens.isEmpty()) {
            return "Vazio";
        } else {
            // Each stored XML is parsed again to get its title, so titles "A" and "B" give "A, B".
            // setValor admits only strings that parse.
            StringBuilder bui = new StringBuilder(ObjetoLinhaFixa.newFromXML(itens.get(0)).getTitulo());
            for (int i = 1; i < itens.size(); i++) {
                bui.append(", ").append(ObjetoLinhaFixa.newFromXML(itens.get(i)).getTitulo());
            }
            return bui.toString();
        }
    }

    /**
     * Retorna a lista com os rótulos caso só tenha um e seja um gráfico.
     */
    private List<String> getRotulos( ) {
        // Labels are returned only when exactly one Grafico is being edited; otherwise the dialog
        // gets null.
        if (componentes.length == 1 && componentes[0] instanceof Grafico) {
            return ((Grafico)componentes[0]).getRotulos();
        }
        return null;
    }
}
