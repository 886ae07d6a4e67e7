package evtevex.comum.padroes;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.sql.Statement;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Gerenciamento de eventos universal do formulario<br>
 * Classe que cria a visualização do formulário e garante o<br>
 * controle dos novos controles e comandos do sistema
 */

public class FrmPadrao extends JPanel {

	public FrmPadrao() {
		// Subclasses set their own layout; FrmGraficoPadrao replaces this with BorderLayout.
		setLayout(null);
		Funcoes.montaEnter(this);
		// Fires when F2 is released. The pressioneiF2 hook runs before the TeclasListener
		// listeners are told.
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true),"F2_PRESSIONADO",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				pressioneiF2();
				fireTeclaPressionada(KeyEvent.VK_F2);
			}
		});
		// Hiding the form empties its whole parent container, so setVisible(false) also detaches
		// this form and its siblings.
		addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				if(getParent() != null) {
					getParent().removeAll();
				}
			}
		});
		// Keeps focus off the panel itself so it goes to the fields inside it.
		setFocusable(false);
	}
	
	/**
	 * Método para adicionar eventos para pressionar as teclas do formulário
	 * @param l TeclasListener
	 */
	
	public void addTeclasListener(TeclasListener l) {
		listenerList.add(TeclasListener.class,l);
	}

	/**
	 * Método para remover eventos para pressionar as teclas do formulário
	 * @param l TeclasListener
	 */
	
	public void removeTeclasListener(TeclasListener l) {
		listenerList.remove(TeclasListener.class,l);
	}

	/**
	 * Método que trata o pressionamento da tecla F2
	 */
	
	public void pressioneiF2() {
	}

	/**
	 * Método que retorna um statement para inserir nas 
	 * classes filhas do formulário
	 * @return Statement
	 */
	
	public Statement getStatement() {
		return Conexao.getStatement();
	}

	/**
	 * Método para avisar para os ouvintes que uma tecla foi pressionada
	 * @param tecla int
	 */
	
	protected void fireTeclaPressionada(int tecla) {
		Object[] ouvintes = listenerList.getListenerList();
		// The listener list holds pairs of class and listener, hence the step of 2. Each matching
		// listener gets a new event.
		for (int i = 0; i <= ouvintes.length - 2; i += 2) {
            if (ouvintes[i] == TeclasListener.class) {
                ((TeclasListener) ouvintes[i + 1]).teclaPressionada(new TeclasEvent(this,tecla));
			}
		}
	}

    /**
     * Método para processar o número do tubo
     * @param campoFilial TTextField
     * @param campoRequisicao TTextField
     * @return boolean
     */
	
    protected boolean processarNumeroTubo(TTextField campoFilial, TTextField campoRequisicao) {
	    return Funcoes.processarFuncaoNumeroTubo(campoFilial, campoRequisicao);
    }

    /**
     * Método para processar o número do tubo
     * @param campoFilial TTextField
     * @param campoRequisicao JFormattedTextField
     * @return boolean
     */
	
    protected boolean processarNumeroTubo(TTextField campoFilial, JFormattedTextField campoRequisicao) {
	    return Funcoes.processarFuncaoNumeroTubo(campoFilial, campoRequisicao);
    }
}
