/*
 * A text pane where a history text is typed. It can be filled from a code or from free text
 * through its DocumentoHistorico. Gaining focus, losing focus or releasing F5 notifies the
 * registered CampoListeners. Dimensions and import settings go through the owning Componente. Call
 * setCodigoHistoricos before setHistoricos so that only the listed codes reach the document.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteInterfaceamento;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;

public class HistoricoDigitacao extends JTextPane implements ComponenteResultado, ComponenteInterfaceamento {

    /**
     * May be null. getDimensoes then returns an empty Rectangle, and the import getters return
     * null, "" or false.
     */
    private Componente dono;
    private boolean imprimir;
    private boolean resultadoAnterior;
    private boolean removerVazio;
    private List<String> ligacoes = new ArrayList<>();
    /**
     * Created on the first notification and reused for every later one.
     */
    private CampoEvento evento;
    /**
     * Created in the constructor and installed as the pane's document. Value, clearing, permission
     * and focus settings are all handed to it.
     */
    private DocumentoHistorico documento;
    /**
     * An empty list means no filter: setHistoricos passes every entry through.
     */
    private List<String> codigos = new ArrayList<>();
    private String valorPadrao = "";
    private String campoInterfaceamento = "";

    /**
     * Focus gained, focus lost and F5 released all notify listeners, so dependent fields are
     * refreshed both when entering and when leaving this field.
     */
    public HistoricoDigitacao() {
        super.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                fireDigitouValor();
            }

            @Override
            public void focusGained(FocusEvent e) {
                fireDigitouValor();
            }
        });
        super.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F5) {
                    fireDigitouValor();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
        setMargin(new Insets(0, 0, 0, 0));
        // The assignment and setDocument happen in one statement, so the field and the pane share
        // the same document instance.
        setDocument(documento = new DocumentoHistorico(this));
        setBorder(BorderFactory.createLineBorder(getCaretColor(), 1));
    }

    @Override
    public boolean digitavel() {
        return true;
    }

    @Override
    public void setDono(Componente dono) {
        this.dono = dono;
    }

    @Override
    public Componente getDono() {
        return dono;
    }

    @Override
    public String getNome() {
        return getName();
    }

    @Override
    public Object getValor() {
        // A blank text counts as no value, so getValor returns null.
        return vazio() ? null : getStringValor();
    }

    /**
     * An integer string, optionally negative, is treated as a code: "12" shows the description
     * that the document finds for "12". Any other non-empty string, such as "texto", is used as
     * the description itself. Null and empty values are ignored.
     */
    @Override
    public void setValor(Object valor) {
        if (valor != null) {
            String tmp = valor.toString();
            if (tmp.matches("\\-?\\d+")) {
                documento.setDescricao(documento.getDescricao(tmp));
            } else if (tmp.length() > 0) {
                documento.setDescricao(tmp);
            }
        }
    }

    @Override
    public void limpar() {
        documento.limpar();
    }

    @Override
    public void carregarValorPadrao() {
        setValor(valorPadrao);
    }

    @Override
    public boolean imprimir() {
        return imprimir;
    }

    @Override
    public boolean vazio() {
        // Text made only of spaces counts as empty.
        return getStringValor().trim().length() == 0;
    }

    @Override
    public void setRemoverVazio(boolean valor) {
        this.removerVazio = valor;
    }

    @Override
    public boolean removerVazio() {
        return removerVazio;
    }

    @Override
    public boolean salvarParcialmente() {
        return true;
    }

    public void setValorPadrao(String valor) {
        if (valor != null) {
            valorPadrao = valor;
        }
    }

    public void setImprimir(boolean imprimir) {
        this.imprimir = imprimir;
    }

    @Override
    public List<String> getLigacoes() {
        return ligacoes;
    }

    /**
     * Copies the given entries into this object's own list; getLigacoes returns that internal
     * list.
     */
    public void setLigacoes(List<String> lig) {
        ligacoes.clear();
        ligacoes.addAll(lig);
    }

    @Override
    public boolean resultadoAnterior() {
        return resultadoAnterior;
    }

    public void setPermissaoAlterar(boolean permissao) {
        documento.setPermissaoAlterar(permissao);
    }

    @Override
    public void setProcessarPerdaDeFoco(boolean flag) {
        documento.setProcessar(flag);
    }

    public void setResultadoAnterior(boolean resultadoAnterior) {
        this.resultadoAnterior = resultadoAnterior;
    }

    @Override
    public void addCampoListener(CampoListener l) {
        listenerList.add(CampoListener.class, l);
    }

    @Override
    public void removeCampoListener(CampoListener l) {
        listenerList.remove(CampoListener.class, l);
    }

    @Override
    public void addMensagemListener(MensagemListener l) {
    }

    @Override
    public void removeMensagemListener(MensagemListener l) {
    }

    @Override
    public void setDimensoes(Rectangle dim) {
        // Updates the owner's stored dimensions and also moves this pane itself.
        if (dono != null) {
            dono.setDimensoes(dim);
        }
        setBounds(dim);
    }

    @Override
    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        setDimensoes(new Rectangle(esquerda, topo, largura, altura));
    }

    @Override
    public Rectangle getDimensoes() {
        if (dono != null) {
            return dono.getDimensoes();
        } else {
            return new Rectangle();
        }
    }

    @Override
    public String getStringValor() {
        // Any exception from the document yields "", which then makes vazio true.
        try {
            return documento.getAtributos2Texto();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public int getAlinhamentoHorizontal() {
        return 0;
    }

    @Override
    public void setAlinhamentoHorizontal(int alinhamento) {
    }

    @Override
    public String getValorOriginal() {
        return getStringValor();
    }

    public void setCodigoHistoricos(List<String> codigos) {
        this.codigos = codigos;
    }

    /**
     * A null map is ignored. When codes are set, only entries with matching keys pass: with codes
     * "1" and "3", keys 1, 2 and 3 give entries 1 and 3. The mnemonic map is passed on unfiltered.
     */
    public void setHistoricos(Map<String, String> historicos, Map<String, String> historicosPorMnemonico) {
        if (historicos != null) {
            if (codigos.isEmpty()) {
                documento.setHistoricos(historicos, historicosPorMnemonico);
            } else {
                Map<String, String> tmp = new HashMap<String, String>();
                for (String cod : historicos.keySet()) {
                    if (codigos.contains(cod)) {
                        tmp.put(cod, historicos.get(cod));
                    }
                }
                documento.setHistoricos(tmp, historicosPorMnemonico);
            }
        }
    }

    public void setQuantidade(int qtde) {
        documento.setQuantidade(qtde);
    }

    @Override
    public void setComponentesFoco(List<Component> list) {
        documento.setComponentesFoco(list);
    }

    @Override
    public void setCampoInterfaceamento(String campo) {
        if (campo != null) {
            campoInterfaceamento = campo;
        }
    }

    @Override
    public String getCampoInterfaceamento() {
        // A blank value falls back to the component's name.
        return campoInterfaceamento.trim().length() == 0 ? getNome() : campoInterfaceamento;
    }

    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao() {
        if(dono != null){
            return dono.getMapCamposImportacao();
        }
        return null;
    }

    @Override
    public String getCampoDeImportacao() {
        return dono != null ? dono.getCampoImportacao().campoImportacao : "";
    }

    @Override
    public boolean isRelacionavelComCampoDeImportacao() {
        return dono != null ? dono.isRelacionavelComCampoDeImportacao() : false;
    }

    @SuppressWarnings("unused")
    private boolean contem(String[] arr, String valor) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equalsIgnoreCase(valor)) {
                return true;
            }
        }
        return false;
    }

    protected void fireDigitouValor() {
        // The array holds pairs of class and listener. It is walked from the end in steps of two,
        // so the listener added last is notified first, and all receive the same evento.
        Object[] ouvintes = listenerList.getListenerList();
        for (int i = ouvintes.length - 2; i >= 0; i -= 2) {
            if (ouvintes[i] == CampoListener.class) {
                if (evento == null) {
                    evento = new CampoEvento(this);
                }
                ((CampoListener) ouvintes[i + 1]).digitouValor(evento);
            }
        }
    }
}
