package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteEditor;
import evtevex.laboratorio.configurador.componente.Grafico;
import evtevex.laboratorio.configurador.componente.ResultadoAnterior;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Editor backed by a combo box. Change listeners fire only for selections made while the action
 * command is "ok" and accepted by validarValor.
 */
abstract class DefaultEditorComboBox extends Editor {
    private ComponenteEditor componente = null;
    protected JComboBox combo = new JComboBox();

    /**
     * Construtor que cria um editor a partit de uma combo-box
     */
    public DefaultEditorComboBox() {
        add(combo, BorderLayout.CENTER);
        combo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Events raised while setValor has set the command to "cancelado" are ignored, so
                // programmatic selections never notify listeners.
                if (e.getActionCommand() == "ok") {
                    if (validarValor(combo.getSelectedItem())) {
                        // aviso a mudança
                        fireChangeListener();
                        /*
                         * se a origem do dado que alimenta o comboBox for um resultado anterior ou gráfico do resultado anterior deve-se atualizar a tag resultado do resultado atual, a fim de atualizar
                         * também, caso necessário, a fórmula em que ele é utilizado
                         */
                        if (DefaultEditorComboBox.this instanceof EditorOrigemResultadoAnterior || DefaultEditorComboBox.this instanceof EditorOrigemGrafico) {
                            preencheTagResultadoOrigem();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setValor(Object valor) {
        // The command is switched before selecting so this change fires no listeners. It must be
        // set back to "ok" afterwards, or later user selections are ignored too.
        combo.setActionCommand("cancelado");
        // valores fora da lista de um combo não editável deixam a seleção vazia
        combo.setSelectedItem(!combo.isEditable() && ((DefaultComboBoxModel) combo.getModel()).getIndexOf(valor) <= -1 ? null : valor);
        combo.setActionCommand("ok");
    }

    @Override
    public Object getValor() {
        return combo.getSelectedItem();
    }

    @Override
    public Object getValorUsuario() {
        Object tmp = combo.getSelectedItem();
        // No selection gives an empty string rather than null.
        return tmp == null ? "" : tmp.toString();
    }

    /**
     * preenche a tag resultado da origem do resultado anterior com o valor atual
     **/
    protected void preencheTagResultadoOrigem() {
        // Only the first component whose name matches the selection, ignoring case, is used. With
        // no selection, equalsIgnoreCase(null) is false and nothing matches.
        for (Componente comp : pagina.getComponentes()) {
            if (!comp.getNome().equalsIgnoreCase((String) combo.getSelectedItem())) {
                continue;
            }
            // Necessario se: Origem Grafico do Resultado Anterior
            if (componente instanceof ResultadoAnterior || componente instanceof Grafico) {
                if (comp instanceof ComponenteEditor) {
                    String tagResultado = ((ComponenteEditor) comp).getTagResultado();
                    // An empty tag is not copied, so the edited component keeps its current tag.
                    if (!Funcoes.textoVazio(tagResultado)) {
                        // A Grafico is only updated when getTipoGrafico() returns 0.
                        if (componente instanceof ResultadoAnterior) {
                            ((ResultadoAnterior) componente).setTagResultado(((ComponenteEditor) comp).getTagResultado());
                            ((ResultadoAnterior) componente).atualizaComboTagResultado();
                        } else if (componente instanceof Grafico && ((Grafico) componente).getTipoGrafico() == 0) {
                            ((Grafico) componente).setTagResultado(((ComponenteEditor) comp).getTagResultado());
                            ((Grafico) componente).atualizaComboTagResultado();
                        }
                    }
                }
            }
            // The loop stops at the first name match, whether or not a tag was copied.
            break;
        }
    }

    /**
     * Define o componente que está sendo editado.
     * 
     * @param componente
     *            Componente sendo editado.
     */
    protected void setComponente(ComponenteEditor componente) {
        // This must be set before a selection is made. While it is null,
        // preencheTagResultadoOrigem changes nothing.
        this.componente = componente;
    }
}
