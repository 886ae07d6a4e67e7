/*
 * Builds bands and their items from a serialized attribute string. novasBandas splits the text
 * into band entries. novaBanda fills each band and passes its "itens" section to novosItemBanda,
 * which creates each item by reflection from a class name and then links the expression items to
 * one another. Item setup is a chain of independent instanceof checks, so a subclass receives
 * every matching group of attributes: a CampoBanco, for example, gets the Rotulo settings and then
 * its own. calcularPosicaoColunas stands apart and computes the gap rectangles between the columns
 * of a detail band.
 */
package evtevex.relatorio.gerador.item;

import evtevex.relatorio.gerador.Bordas;
import evtevex.util.StringUtil;
import evtevex.util.expressao.parser.Lexico;
import evtevex.util.expressao.parser.Token;
import evtevex.util.logger.ErrorLogger;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BandaFactory {

    /**
     * Returns null when the class is not an ItemBanda, with nothing logged. It also returns null
     * when loading, instantiating or any setter throws; in that case the error is shown through
     * ErrorLogger.
     */
    public static ItemBanda novoItemBanda(String atributos) {
        ItemBanda item = null;

        // Monta o novo item
        try {
            // tipoItem must be a fully qualified class name with an accessible no-argument
            // constructor.
            Object o = Class.forName(StringUtil.getValor(atributos, "tipoItem")).newInstance();

            if(o instanceof ItemBanda) {
                item = (ItemBanda)o;
                item.setNome(StringUtil.getValor(atributos, "nome"));
                //usa float para manter a aproximação ao imprimir
                item.setDimensoes2DFloat(StringUtil.getRetangulo2DFloat(StringUtil.getValor(atributos, "retangulo")));
                item.setFonte(StringUtil.getFonte(StringUtil.getValor(atributos, "fonte")));
                item.setCorDaFonte(StringUtil.getColor(atributos, "corDaFonte"));

                // Subclasses of Rotulo such as CampoBanco and Expressao also enter this block, so
                // they get alignment, text and borders before their own attributes.
                if(o instanceof Rotulo) {
                    ((Rotulo)item).setAlinhamentoHorizontal(StringUtil.getInt(atributos, "alinhamentoHorizontal"));
                    ((Rotulo)item).setTexto(StringUtil.getValor(atributos, "texto"));
                    ((Rotulo)item).setBordas((new Bordas()).setAtributos(StringUtil.getValor(atributos, "bordas")));

                }

                if(o instanceof CampoBanco) {
                    ((CampoBanco)item).setCampoBanco(StringUtil.getValor(atributos, "nomeCampo"));
                    ((CampoBanco)item).setMascara(StringUtil.getValor(atributos, "mascara"));
                }

                if(o instanceof Texto) {
                    ((Texto)item).setQuebrarPalavras(StringUtil.getBoolean(atributos, "quebrarPalavras"));
                    ((Texto)item).setCampoBanco(StringUtil.getValor(atributos, "nomeCampo"));
                    ((Texto)item).setBordas((new Bordas()).setAtributos(StringUtil.getValor(atributos, "bordas")));
                }

                // CodigoQRCode extends Imagem and enters this block too, so the setImagem called
                // here is its override, with the "imagem" attribute as input.
                if(o instanceof Imagem) {
                    ((Imagem)item).setAlinhamentoHorizontal(StringUtil.getInt(atributos, "alinhamentoHorizontal"));
                    ((Imagem)item).setAlinhamentoVertical(StringUtil.getInt(atributos, "alinhamentoVertical"));
                    ((Imagem)item).setEstender(StringUtil.getBoolean(StringUtil.getValor(atributos, "estender")));
                    ((Imagem)item).setCampoBanco(StringUtil.getValor(atributos, "nomeCampo"));
                    ((Imagem)item).setExpressao(StringUtil.getValor(atributos, "expressao"));
                    ((Imagem)item).setCondicao(StringUtil.getValor(atributos, "condicao"),StringUtil.getValor(atributos, "imagem"));
                    ((Imagem)item).setBordas((new Bordas()).setAtributos(StringUtil.getValor(atributos, "bordas")));
                    ((Imagem)item).setImagem(StringUtil.getValor(atributos, "imagem"));
                }

                if(o instanceof CodigoBarras) {
                    ((CodigoBarras)item).setPreencherZero(StringUtil.getInt(atributos, "preencherZero"));
                    ((CodigoBarras)item).setFormato(StringUtil.getInt(atributos, "formato"));
                    ((CodigoBarras)item).setCampoBanco(StringUtil.getValor(atributos, "nomeCampo"));
                    ((CodigoBarras)item).setBordas((new Bordas()).setAtributos(StringUtil.getValor(atributos, "bordas")));
                    ((CodigoBarras)item).setAlinhamentoHorizontal(StringUtil.getInt(atributos, "alinhamentoHorizontal"));
                }
                
                if(o instanceof Expressao) {
                    ((Expressao)item).setQuebrarLinhas(StringUtil.getBoolean(atributos, "quebrarLinhas"));
                    ((Expressao)item).setQuebrarPalavras(StringUtil.getBoolean(atributos, "quebrarPalavras"));
                    ((Expressao)item).setExpressao(StringUtil.getValor(atributos, "expressao"));
                    ((Expressao)item).setMascara(StringUtil.getValor(atributos, "mascara"));
                }
                if(o instanceof Forma) {
                    ((Forma) item).setTipo(StringUtil.getInt(atributos, "tipo"));
                    ((Forma) item).setCorLinha(StringUtil.getColor(atributos, "corLinha"));
                    ((Forma) item).setCorPreenchimento(StringUtil.getColor(atributos, "corPreenchimento"));
                    ((Forma) item).setAlinhamentoHorizontal(StringUtil.getInt(atributos, "alinhamentoHorizontal"));
                    ((Forma) item).setAlinhamentoVertical(StringUtil.getInt(atributos, "alinhamentoVertical"));
                    ((Forma) item).setEspessura(StringUtil.getInt(atributos, "espessura"));
                }

                // Runs after the Imagem block for the same object, so its expression and borders
                // are read from the same attributes a second time.
                if (o instanceof CodigoQRCode) {
                    ((CodigoQRCode) item).setExpressao(StringUtil.getValor(atributos, "expressao"));
                    ((CodigoQRCode) item).setBordas((new Bordas()).setAtributos(StringUtil.getValor(atributos, "bordas")));
                }
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"BandaFactory: 101");
            // Any failure discards the whole item, so a partly configured object is never
            // returned.
            item = null;
        }

        return item;
    }

    /**
     * Builds one item per "itemBanda" entry, in order. Failed entries stay in the list as null;
     * Banda.setItens removes them later.
     */
    public static List<ItemBanda> novosItemBanda(String atributos) {
        ArrayList<ItemBanda> itens = new ArrayList<ItemBanda>();

        for(String item : StringUtil.getValores(atributos, "itemBanda")) {
            itens.add(novoItemBanda(item));
        }

        return ligarExpressoes(itens);

    }

    /**
     * Matches names without regard to case. Each expression becomes a listener of every expression
     * whose name appears among its identifiers, so running one re-runs those that use it. Example:
     * if "total" has the text "subtotal + frete" and an expression named "subtotal" exists,
     * "total" listens to "subtotal".
     */
    private static List<ItemBanda> ligarExpressoes(List<ItemBanda> itens){
        Map<String, Expressao> exps = new HashMap<String, Expressao>();

        for(ItemBanda item : itens){
            if(item instanceof Expressao){
                // Two expressions whose names differ only in case share one key here, and the
                // later one wins.
                exps.put(item.getNome().toLowerCase(), (Expressao)item);
            }
        }

        // cada expressão passa a ser reexecutada quando uma expressão que ela referencia é executada
        for(Expressao exp : exps.values()){
            for(String ident : Token.getIdentificadores(new Lexico(exp.getExpressao(), 8))){
                Expressao tmp = exps.get(ident.toLowerCase());
                if(tmp != null){
                    tmp.addExpressaoListener(exp);
                }
            }
        }

        // Returns the same list it was given; only listener links have been added.
        return itens;
    }

    public static Banda novaBanda(String atributos) {
        Banda banda = new Banda();

        // Monta a nova banda
        banda.setTipo(StringUtil.getInt(atributos, "tipoBanda"));
        // Registers the band in the shared name map at once, so names stored by other bands can
        // resolve to it from here on.
        banda.setNome(StringUtil.getValor(atributos, "nome"));
        banda.setAltura(StringUtil.getFloat(atributos, "altura"));
        banda.setCampoChave(StringUtil.getValor(atributos, "campoChave"));

        banda.setNomeBandaFilha(StringUtil.getValor(atributos, "nomeBandaFilha"));
        banda.setNomeBandaRodapeGrupo(StringUtil.getValor(atributos, "nomeBandaRodapeGrupo"));

        // objetos em separado
        banda.setItens(novosItemBanda(StringUtil.getValor(atributos, "itens")));

        banda.setQuebrarPagina(StringUtil.getBoolean(atributos, "quebrarPagina"));
        
        // detalhe
        if(banda.getTipo()== Banda.DETALHE){
            banda.setColunas(StringUtil.getInt(atributos, "colunas"));
            banda.setEntreColunas(StringUtil.getInt(atributos, "entreColunas"));
        }

        return banda;
    }

    public static Banda[] novasBandas(String atributos) {
        ArrayList<Banda> bandas = new ArrayList<Banda>();

        for(String banda : StringUtil.getValores(atributos, "banda")) {
            bandas.add(novaBanda(banda));
        }

        return bandas.toArray(new Banda[bandas.size()]);
    }
    
    /**
     * Returns one rectangle per gap, qtdeColunas - 1 in total. Each is entreColunas wide, centred
     * on a column boundary and as tall as the band; a column count of zero or less gives an empty
     * list. Example: a band at x=10, 300 wide, with 3 columns and a gap of 20 gives cadaColuna 100
     * and rectangles at x=100 and x=200.
     */
    public static ArrayList<Rectangle> calcularPosicaoColunas(int qtdeColunas, int entreColunas, Rectangle dimensoesBanda){
        ArrayList<Rectangle> posicaoColunas=new ArrayList<Rectangle>();
        int xColuna;
        int cadaColuna;
        
        if(qtdeColunas>0){
            Rectangle r=dimensoesBanda;
            // Integer division drops the remainder, so a width of 301 over 3 columns still gives
            // 100 per column.
            cadaColuna=r.width/qtdeColunas;
            
            for(int i=1;i<qtdeColunas;i++){
                xColuna=(r.x+(cadaColuna*i))-(entreColunas/2);
                posicaoColunas.add(new Rectangle(xColuna, r.y, entreColunas, r.height));
            }
        }
        
        return posicaoColunas;
    }
    
}
