package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.util.StringUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**Classe que representa um editor de propriedades customizado.
 * Ao implementar um editor de propriedades esta classe deve ser extendida.
 * 
 * @see javax.swing.JComponent
 */
public abstract class Editor extends JComponent {
    /**
     * Action command values. The combo editors set CANCELADO while changing the selection from
     * code and restore OK afterwards.
     */
    protected static final String CANCELADO = "cancelado";
    protected static final String OK = "ok";
    /**Componentes do painel*/
    protected Componente[] componentes;
    protected Pagina pagina;
    
    /**Evento de mudanca*/
    private ChangeEvent evento;
    /**Nome da propriedade*/
    private String prop;
    
    /**Desabilita o editor.*/
    private boolean desabilitarEditor = false;
    
	private String[] camposExame;

    /**
     * Construtor padrao.
     */
    public Editor() {
    	// Starts with empty arrays rather than null. setComponentes ignores null, so componentes
    	// is never null.
    	this.componentes = new Componente[0];
    	this.camposExame = new String[0];
        this.setLayout(new BorderLayout());
        this.prop = "";
    }
    
    /**
     * Atualiza o componente editor com o parametro valor.
     * 
     * @param valor Valor da propriedade.
     */
    public abstract void setValor(Object valor);

    /**
     * Pega o valor atual exibido pelo componente editor.
     * 
     * @return Valor atual do componente editor.
     */
    public abstract Object getValor();

    /**
     * Pega a String retornada pelo componente para exibicao.
     * 
     * @return String a ser exibida pelo componente.
     */
    public abstract Object getValorUsuario();

    /**
     * Pega o nome da propriedade que o componente edita.
     * 
     * @return Nome da propriedade.
     */
    public String getPropriedade() {
        return prop;
    }

    /**
     * Atualiza o nome da propriedade que o componente edita.
     * 
     * @param prop Nome da propriedade.
     */
    public void setPropriedade(String prop) {
        this.prop = prop;
    }

    /**
     * Atualiza os componentes que sera editados pelo propriedade.
     * 
     * @param comp Componentes que serao editados pela propriedade.
     */
    public void setComponentes(Componente[] comp) {
        if (comp != null) {
            componentes = comp;
        }
    }

    /**
     * Atualiza a pagina que sera editada pelo propriedade.
     * 
     * @param pagina Pagina que sera editada pelo propriedade.
     */
    public void setPagina(Pagina pagina) {
        this.pagina = pagina;
    }
    
    /**Atualiza o array de campos do exame que poderao ser selecionados.*/
    public void setCamposExame(String[] campos) {
		// Unlike setComponentes, null is not filtered here. The given array is passed to
		// StringUtil.ordenar.
		camposExame = campos;
		StringUtil.ordenar(camposExame);
	}

    /**
     * Adiciona um ouvinte de mudanca do tipo ChangeListener.
     * 
     * @param ouvinte ChangeListener a ser adicionado.
     */
    public void addChangeListener(ChangeListener ouvinte) {
        listenerList.add(ChangeListener.class, ouvinte);
    }

    /**
     * Remove o ouvinte de mudanca.
     * 
     * @param ouvinte ChangeListener a ser removido.
     */
    public void removeChangeListener(ChangeListener ouvinte) {
        listenerList.remove(ChangeListener.class, ouvinte);
    }
    
    /**Notifica todos os ouvintes registrados que houve um evento de modificao no editor.*/
    protected void fireChangeListener(){
        // listenerList holds pairs (class, listener), so the loop walks back two at a time. One
        // event is created on first use and reused for every notification.
        Object[] ouvintes = listenerList.getListenerList();
        for (int i = ouvintes.length - 2; i >= 0; i -= 2) {
            if (ouvintes[i] == ChangeListener.class) {
                if(evento == null)
                    evento = new ChangeEvent(this);
                ((ChangeListener) ouvintes[i+1]).stateChanged(evento);
            }
        }
    }

    /**Valida o valor do componente.*/
    protected boolean validarValor(Object valor) {
    	// Default accepts any value. Subclasses override to restrict it.
    	return true;
    }

	protected boolean isDesabilitarEditor() {
		return desabilitarEditor;
	}

	protected void setDesabilitarEditor(boolean desabilitarEditor) {
		this.desabilitarEditor = desabilitarEditor;
	}
}
