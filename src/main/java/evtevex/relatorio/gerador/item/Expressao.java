/*
 * A label whose text is the result of evaluating an expression. It uses the record, scope and
 * variables last passed to setDados, plus the items of the band that owns it. executar evaluates
 * with ExecutaExpressao, formats the result with the mask, and then notifies its listeners.
 * BandaFactory registers as listeners the expressions that refer to this one, so running one
 * expression re-runs every expression that depends on it, down the chain. When line breaking is
 * on, the print copy is a Texto that wraps the current text instead of the plain label copy.
 */
package evtevex.relatorio.gerador.item;

import evtevex.relatorio.gerador.Escopo;
import evtevex.relatorio.gerador.ExecutaExpressao;
import evtevex.relatorio.gerador.Registro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.expressao.parser.ExpUtil;
import evtevex.util.logger.ErrorLogger;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class Expressao extends Rotulo implements ExpressaoListener {
    
    private Object valor;
    private String expressao;
    private String mascara;
    private Registro reg;
    private Escopo escopo;
    private Map<String, Object> vars;
    private boolean quebrarLinhas;
    private boolean quebrarPalavras;
    /**
     * Decimal places and rounding mode are passed to ExecutaExpressao; these defaults apply until
     * setDados replaces them.
     */
    private int casas = 2;
    private RoundingMode round = RoundingMode.HALF_UP;
    /**
     * Holds the expressions to re-run after this one; BandaFactory.ligarExpressoes fills it.
     */
    private EventListenerList listenerList = new EventListenerList();


    public void addExpressaoListener(ExpressaoListener l) {
        listenerList.add(ExpressaoListener.class, l);
    }

    public void removeExpressaoListener(ExpressaoListener l) {
        listenerList.remove(ExpressaoListener.class, l);
    }

    /**
     * Only stores the references; nothing is evaluated until executar.
     */
    public void setDados(Registro reg, Escopo escopo, Map<String, Object> variaveis, int casas, RoundingMode round){
        this.reg=reg;
        this.escopo=escopo;
        this.vars=variaveis;
        this.casas=casas;
        this.round=round;
    }

    public void executar(){
        try{
            // Reads the items of the owning band, so an item without an owner throws here, and the
            // error is logged instead of passed on.
            valor= new ExecutaExpressao(dono.getItens(), reg, escopo, vars, casas, round).resolver(expressao);

            if(valor!=null){
                if(mascara!=null && mascara.length()>0){
                    if(valor instanceof Date){
                        // Same mask handling as CampoBanco: 'a' becomes 'y' and 'h' becomes 'k'
                        // for dates, and commas become dots for number masks.
                        setTexto(Funcoes.formataData(mascara.replace('a', 'y').replace('h', 'k'), (Date)valor));
                    }else if(StringUtil.validaDouble(valor.toString())){
                        String masc=StringUtil.trocarCaractere(mascara, ',', '.');
                        if(StringUtil.validaMascaraNumero(masc)) {
                           setTexto(new DecimalFormat(masc).format(Double.parseDouble(StringUtil.strDecimal(valor.toString()))));
                        }else{
                           setTexto(StringUtil.strDecimal(valor.toString()));
                        }
                    }else{
                        setTexto(ExpUtil.getStringObject(valor));
                    }
                }else{
                    setTexto(ExpUtil.getStringObject(valor));
                }
            }else{
                // A null result clears the text, unlike CampoBanco, which keeps the old text.
                setTexto("");
            }

            // Listeners run only after the text is set and only when evaluation succeeds, so an
            // exception leaves dependent expressions with their previous values.
            fireExecutou();
        }catch(Exception e){
            ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"Expressao: 83");
        }
    }

    /**
     * Seta a expressão que será resolvida e substituida por texto
     * através da classe ExecutaExpressao
     * @see evtevex.relatorio.gerador.ExecutaExpressao
     * @param expressao expressão que será executada
     */
    public void setExpressao(String expressao){
        this.expressao=expressao;
    }
    
    /**
     * Retorna a expressão pré-definida atual
     * para execução
     */
    public String getExpressao(){
        return expressao;
    }
    
    /**
     * Seta a máscara para formatação de texto
     * ao imprimir o rotulo. Ex: ###.###.###,##
     * @param mascara string contendo máscara.
     */
    public void setMascara(String mascara){
        this.mascara=mascara;
    }
    
    public void setQuebrarLinhas(boolean quebrar) {
        this.quebrarLinhas = quebrar;
    }
    
    public void setQuebrarPalavras(boolean quebrar) {
        this.quebrarPalavras = quebrar;
    }

    
    public Object getValor(){
        return valor;
    }
    
    
    
    /**
     * Each listener runs executar at once, so dependent expressions are evaluated depth-first
     * before this call returns.
     */
    protected void fireExecutou(){
        for(ExpressaoListener ouvinte : listenerList.getListeners(ExpressaoListener.class)){
            ouvinte.executou();
        }
    }

    @Override
    public void executou(){
        executar();
    }

    /**
     * Without line breaking the plain copy from Rotulo is used. Otherwise a Texto is built from
     * the inherited fields and moved down by yOffset, truncated to int.
     */
    public ItemImpressao getItemImpressao(float yOffset) {
        if (!quebrarLinhas) {
            return super.getItemImpressao(yOffset);
        }

        Texto text = new Texto();
        text.setName(getNome());
        text.setBounds(dimensoes.x, dimensoes.y + (int) yOffset, dimensoes.width, dimensoes.height);
        text.setBordas(bordas);
        
        text.setFonte(fonte);
        text.setCorDaFonte(corDaFonte);

        text.setQuebrarPalavras(quebrarPalavras);
        // Takes the text from the last executar; later runs do not change this copy.
        text.setTexto(texto);

        return text;
    }
}
