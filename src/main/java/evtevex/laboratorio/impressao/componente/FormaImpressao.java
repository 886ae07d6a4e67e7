/*
 * Draws a shape chosen by a numeric code. Its visibility is driven by a condition expression
 * evaluated against a symbol table, and the condition is re-checked on every print paint and on
 * every field-typed event. It also acts as a result component whose value is the shape code, so
 * clearing it, setting its value and checking whether it is empty all work through setForma and
 * forma. Colours must be set before painting, since paint reads both.
 */
package evtevex.laboratorio.impressao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.componente.ComponenteResultado;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.logger.ErrorLogger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class FormaImpressao extends JComponent implements ComponenteImpressao, CampoListener, ComponenteResultado{

    private Componente dono;
    /**
     * The code -1 draws nothing; 0 to 7 select shapes in paint.
     */
    private int forma = -1;
    /**
     * Keeps the last code given to setForma, so executar can restore the shape after a false
     * condition has hidden it.
     */
    private int formaTemp;
    private int espessura = 1;
    private Color corLinha;
    private Color corPreenchimento;
    private boolean imprimir;
    /**
     * An empty or blank condition makes executar do nothing, so the shape stays as set.
     */
    private String condicao = "";
    private TabelaSimbolos tabela;
    private String campoBanco = "";
    private boolean removerVazio = true;
    /**
     * Arc width and height used only by the rounded rectangle, code 0.
     */
    private int arredondada = 0;
    
    @Override
    public void setDono(Componente dono) {
        this.dono = dono;
    }

    @Override
    public Componente getDono() {
        return this.dono;
    }

    @Override
    public void setDimensoes(Rectangle rec) {
        if(dono != null)
            dono.setDimensoes(rec);
        setBounds(rec);
    }

    @Override
    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        setDimensoes(new Rectangle(esquerda,topo,largura,altura));
    }

    @Override
    public Rectangle getDimensoes() {
        if(dono != null)
            return dono.getDimensoes();
        else
            return getBounds();
    }

    @Override
    public Point getPosicao() {
        return getDimensoes().getLocation();
    }

    @Override
    public List<String> getLigacoes() {
        return new ArrayList<String>();
    }

    @Override
    public boolean imprimir() {
        return imprimir;
    }

    @Override
    public String getNome() {
        return this.getName();
    }

    public void setImprimir(boolean imprimir) {
        this.imprimir = imprimir;
    }

    public void setForma(int forma){
        // A value other than -1 is stored in both fields. -1 clears both, so a later true
        // condition has nothing to restore.
        if(forma != -1){
            try {
                this.forma = forma;
                this.formaTemp = this.forma;
            }catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "FormaImpressão: 134");
            }
        }else{
            this.forma = -1;
            this.formaTemp = -1;
        }
    }
    public int getForma(){
        return forma;
    }

    public void setEspessura(int espessura){
        this.espessura = espessura;
    }
    public int getEspessura(){
        return espessura;
    }

    public void setCorLinha(Color cor){
        this.corLinha = cor;
    }
    public Color getCorLinha(){
        return corLinha;
    }

    public void setCorPreenchimento(Color cor){
        this.corPreenchimento = cor;
    }
    public Color getCorPreenchimento(){
        return corPreenchimento;
    }
    public void setCondicao(String condicao){
        // A null argument is ignored and keeps the previous condition.
        if(condicao != null)
        this.condicao = condicao;
    }
    public String getCondicao(){
        return condicao;
    }

    public void setTabelaSimbolos(TabelaSimbolos tabela){
        this.tabela = tabela;
    }

    @Override
    public String getCampoDeImportacao() {
        // Reads the import field from the owner's mapping; without an owner the result is "".
        return dono != null ? dono.getCampoImportacao().campoImportacao : "";
    }

    public String getCampoDoBanco(){
        return this.campoBanco;
    }

    @Override
    public void pintar(Graphics g) {
        // The condition is re-evaluated first, so the printed shape reflects the current field
        // values.
        executar();
        this.paint(g);
    }

    /**
     * Paints in two passes: first a fill for the closed shapes (0, 1 and 4 to 7), then an outline
     * for codes 0 to 7. Codes 2 and 3 are lines, which have no fill. Any other code, including -1,
     * draws nothing. Sizes use width-1 and height-1 so that the outline, which covers one pixel
     * more than its size, stays inside the bounds.
     */
    @Override
    public void paint(Graphics g){
        Graphics2D g2 = (Graphics2D) g;
        // Pure black is replaced by Color(1,1,1), which differs from black only in its RGB value.
        // Calling getRGB needs a non-null corPreenchimento, as does corLinha below.
        g2.setColor(corPreenchimento.getRGB() == Color.black.getRGB() ? new Color(1, 1, 1) : corPreenchimento);
        switch (forma) {
            case 0:
                g2.fillRoundRect(0, 0, getWidth()-1, getHeight()-1, arredondada,arredondada);
                break;
            case 1:
                g2.fillOval(0, 0, getWidth()-1, getHeight()-1);
                break;
            // Codes 4 to 7 are triangles with the apex at the top centre, the right middle, the
            // bottom centre and the left middle. For example, at 100x50, code 4 uses the points
            // (1,49), (50,1) and (99,49).
            case 4:
                g2.fillPolygon(new int[]{1,getWidth()/2,getWidth()-1}, new int[]{getHeight()-1,1,getHeight()-1}, 3);
                break;
            case 5:
                g2.fillPolygon(new int[]{1,getWidth()-1,1}, new int[]{1,getHeight()/2,getHeight()-1}, 3);
                break;
            case 6:
                g2.fillPolygon(new int[]{1,getWidth()/2,getWidth()-1}, new int[]{1,getHeight()-1,1}, 3);
                break;
            case 7:
                g2.fillPolygon(new int[]{getWidth()-1,1,getWidth()-1}, new int[]{1,getHeight()/2,getHeight()-1}, 3);
                break;
        }
        g2.setColor(corLinha.getRGB() == Color.black.getRGB() ? new Color(1, 1, 1) : corLinha);
        g2.setStroke(new BasicStroke(espessura));
        switch (forma) {
            case 0:
                g2.drawRoundRect(0, 0, getWidth()-1, getHeight()-1, arredondada,arredondada);
                break;
            case 1:
                g2.drawOval(0, 0, getWidth()-1, getHeight()-1);
                break;
            case 2:
                g2.drawLine(0, getHeight()/2, getWidth()-1, getHeight()/2);
                break;
            case 3:
                g2.drawLine(getWidth()/2, 0, getWidth()/2, getHeight()-1);
                break;
            case 4:
                g2.drawPolygon(new int[]{1,getWidth()/2,getWidth()-1}, new int[]{getHeight()-1,1,getHeight()-1}, 3);
                break;
            case 5:
                g2.drawPolygon(new int[]{1,getWidth()-1,1}, new int[]{1,getHeight()/2,getHeight()-1}, 3);
                break;
            case 6:
                g2.drawPolygon(new int[]{1,getWidth()/2,getWidth()-1}, new int[]{1,getHeight()-1,1}, 3);
                break;
            case 7:
                g2.drawPolygon(new int[]{getWidth()-1,1,getWidth()-1}, new int[]{1,getHeight()/2,getHeight()-1}, 3);
                break;
        }
    
    }

    /**
     * The condition is evaluated with mode 1. When it is false, the shape is hidden and no longer
     * printed. When it is true and the shape was hidden, the saved code is restored and printing
     * is switched on. For example, after setForma(1), a false condition sets forma to -1, and a
     * later true one brings back 1. When the condition is true and the shape is already visible,
     * imprimir is left as it was.
     */
    public void executar() {
        if(tabela != null && getCondicao().trim().length() > 0){
            Execucao exe = new Execucao(getCondicao(), tabela, 1);
            boolean res = exe.resultadoCondicao();
            if(res == false){
                forma = -1;
                setImprimir(res);
                repaint();
            }else{
                if(formaTemp != -1 && forma == -1){
                   forma = formaTemp;
                   setImprimir(true);
                   repaint();
                }
            }
        }
    }

    @Override
    public void digitouValor(CampoEvento e) {
        // Every field edit re-checks the condition, so the shape appears or disappears as values
        // are typed.
        executar();
    }

    @Override
    public Object getValor() {
        return getForma();
    }

    @Override
    public String getValorOriginal() {
        return null;
    }
    @Override
    public boolean vazio(){
        // A hidden shape (-1) counts as empty, the same as one that was never set.
        return forma < 0;
    }
    @Override
    public boolean resultadoAnterior(){
        return false;
    }
    @Override
    public String getStringValor(){
        return String.valueOf(getForma());
    }
    @Override
    public boolean removerVazio() {
        return removerVazio;
    }

    @Override
    public void setRemoverVazio(boolean valor) {
        this.removerVazio = valor;
    }
    @Override
    public boolean salvarParcialmente() {
        return true;
    }
    @Override
    public int getAlinhamentoHorizontal() {
        return 0;
    }
    @Override
    public void setAlinhamentoHorizontal(int alinHor){

    }
    @Override
    public void setValor(Object valor){
        // Only Integer values change the shape; any other type is ignored.
        if(valor != null && valor instanceof Integer){
            setForma(((Integer)valor));
        }
    }
    @Override
    public void limpar(){
        // Clearing selects code 0, the rounded rectangle, so a cleared component still draws and
        // is not empty.
        setForma(0);
    }
    @Override
    public void carregarValorPadrao(){
    }
    @Override
    public void setProcessarPerdaDeFoco(boolean processar){
    }
    /**
     * Listener, focus and default-value calls are accepted but store nothing, so this component
     * keeps no listeners of its own.
     */
    @Override
    public void addCampoListener(CampoListener l){
    }
    @Override
    public void removeCampoListener(CampoListener l){
    }
    @Override
    public void addMensagemListener(MensagemListener l){
    }
    @Override
    public void removeMensagemListener(MensagemListener l){
    }
    @Override
    public boolean digitavel() {
        return false;
    }
    @Override
    public void setComponentesFoco(List<Component> list){
    
    }
    @Override
    public boolean isRelacionavelComCampoDeImportacao() {
        return false;
    }

    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao() {
        return null;
    }

	public int getArredondada() {
		return arredondada;
	}

	public void setArredondada(int arredondada) {
		this.arredondada = arredondada;
	}
}
