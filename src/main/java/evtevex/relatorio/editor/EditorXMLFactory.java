/*
 * Converts the report editor's page, guide lines, bands and band items into nested tag strings
 * with StringUtil.getTag, and rebuilds bands and items from such strings. Writing runs page, then
 * model, then each band, then each item, with every level wrapping the text built by the level
 * below. Reading goes the other way: carregarBandas creates each band and inserts it in the tree,
 * instanciarItens splits the band's items, and instanciarItem builds one item whose class comes
 * from its tipoItem value. The tag names written and the tag names read must stay identical,
 * because the reader looks values up by those names.
 */
package evtevex.relatorio.editor;

import evtevex.relatorio.editor.item.AbstractItemModelo;
import evtevex.relatorio.editor.item.Banda;
import evtevex.relatorio.editor.item.CampoBanco;
import evtevex.relatorio.editor.item.CodigoBarras;
import evtevex.relatorio.editor.item.CodigoQRCode;
import evtevex.relatorio.editor.item.Expressao;
import evtevex.relatorio.editor.item.Forma;
import evtevex.relatorio.editor.item.Imagem;
import evtevex.relatorio.editor.item.ItemModelo;
import evtevex.relatorio.editor.item.ItemSelecionavel;
import evtevex.relatorio.editor.item.Rotulo;
import evtevex.relatorio.editor.item.Texto;
import evtevex.relatorio.gerador.Bordas;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Utilitário para gerar strings xml de elementos do relatório.
 *
 */
public class EditorXMLFactory
{
	/**
     * Obtém os atributos de um {@code ItemModelo} no formato xml.
     * 
     * @param item o {@code ItemSelecionavel} a ser convertido num xml.
     * @return uma String com o item no formato xml.
     */
    public static String getAtributosItemSelecionavel( ItemSelecionavel item )
    {
        StringBuilder bui = new StringBuilder();

        // Output is produced only for items that are both ItemModelo and AbstractItemModelo; any
        // other item yields an empty string. The type checks below are independent ifs, not
        // else-ifs, so every block whose type matches appends its tags, in the order written here.
        if( item instanceof ItemModelo && item instanceof AbstractItemModelo )
        {
            AbstractItemModelo abstrato = (AbstractItemModelo) item;
            
            // The value written here is what instanciarItem later hands to getItemSelecionavel,
            // which recognises only the fully qualified names listed there; any other value makes
            // the item come back as null when loaded.
            bui.append( StringUtil.getTag( "tipoItem", abstrato.getTipoItem() ) );
            bui.append( StringUtil.getTag( "nome", abstrato.getNome() ) );
            
            // The four coordinates are grouped inside a single retangulo tag so that
            // instanciarItem can pass that one value to StringUtil.getRetangulo2DFloat.
            StringBuilder tmp = new StringBuilder();
            
            tmp.append( StringUtil.getTag( "x", String.valueOf( abstrato.getEsquerda() ) ) );
            tmp.append( StringUtil.getTag( "y", String.valueOf( abstrato.getTopo() ) ) );
            tmp.append( StringUtil.getTag( "largura", String.valueOf( abstrato.getLargura() ) ) );
            tmp.append( StringUtil.getTag( "altura", String.valueOf( abstrato.getAltura() ) ) );

            bui.append( StringUtil.getTag( "retangulo", tmp.toString() ) );
            // The font is flattened by StringUtil.getFonteAtributos, and StringUtil.getFonte
            // reverses it on load.
            bui.append( StringUtil.getTag( "fonte", StringUtil.getFonteAtributos( abstrato.getFonte() ) ) );
            bui.append( StringUtil.getTag( "bordas", abstrato.getBordas().getAtributos() ) );
            // Colours are stored as the packed int from Color.getRGB, which includes the alpha
            // byte, and are read back through StringUtil.getColor.
            bui.append( StringUtil.getTag( "corDaFonte", String.valueOf( abstrato.getCorDaFonte().getRGB() ) ) );
            bui.append( StringUtil.getTag( "alinhamentoHorizontal", String.valueOf( abstrato.getAlinhamentoHorizontal() ) ) );
            
            // Fields that hold a database field name are all written under the same nomeCampo tag,
            // whichever item type they belong to.
            if( item instanceof CampoBanco )
            {
                CampoBanco campo = (CampoBanco) item;
                
                bui.append( StringUtil.getTag( "nomeCampo", campo.getCampoDoBanco() ) );
                bui.append( StringUtil.getTag( "mascara", campo.getMascara() ) );
            }
            
            if( item instanceof Rotulo )
            {
                Rotulo rotulo = (Rotulo) item;

                bui.append( StringUtil.getTag( "texto", rotulo.getTexto() ) );
            }
            
            if( item instanceof Texto )
            {
                Texto texto = (Texto) item;
                
                bui.append( StringUtil.getTag( "quebrarPalavras", String.valueOf( texto.getQuebrarPalavras() ) ) );
                bui.append( StringUtil.getTag( "nomeCampo", texto.getCampoDoBanco() ) );
            }
            
            if( item instanceof Expressao )
            {
                Expressao exp = (Expressao) item;
                
                bui.append( StringUtil.getTag( "quebrarLinhas", String.valueOf( exp.getQuebrarLinhas() ) ) );
                bui.append( StringUtil.getTag( "quebrarPalavras", String.valueOf( exp.getQuebrarPalavras() ) ) );
                bui.append( StringUtil.getTag( "expressao", exp.getExpressao() ) );
                bui.append( StringUtil.getTag( "mascara", exp.getMascara() ) );
            }
            
            if( item instanceof Imagem )
            {
                Imagem img = (Imagem) item;
                
                bui.append( StringUtil.getTag( "estender", String.valueOf( img.getEstender() ) ) );
                bui.append( StringUtil.getTag( "imagem", img.getImagem() ) );
                bui.append( StringUtil.getTag( "nomeCampo", img.getCampoDoBanco() ) );
                bui.append( StringUtil.getTag( "expressao", img.getExpressao() ) );
                bui.append( StringUtil.getTag( "condicao", img.getCondicao() ) );
                bui.append( StringUtil.getTag( "alinhamentoVertical", String.valueOf( img.getAlinhamentoVertical() ) ) );
            }
            
            if( item instanceof CodigoBarras )
            {
                CodigoBarras cod = (CodigoBarras) item;
                
                bui.append( StringUtil.getTag( "formato", String.valueOf( cod.getFormato() ) ) );
                bui.append( StringUtil.getTag( "nomeCampo", cod.getCampoDoBanco() ) );
                bui.append( StringUtil.getTag( "preencherZero", String.valueOf( cod.getPreencherZero() ) ) );
            }
            
            if( item instanceof Forma )
            {
                Forma forma = (Forma) item;
                
                bui.append( StringUtil.getTag( "tipo", String.valueOf( forma.getTipo() ) ) );
                // The line and fill colours use the same packed RGB int form as corDaFonte.
                bui.append( StringUtil.getTag( "corLinha", String.valueOf( forma.getCorDaLinha().getRGB() ) ) );
                bui.append( StringUtil.getTag( "corPreenchimento", String.valueOf( forma.getCorDePreenchimento().getRGB() ) ) );
                bui.append( StringUtil.getTag( "alinhamentoVertical", String.valueOf( forma.getAlinhamentoVertical() ) ) );
                bui.append( StringUtil.getTag( "espessura", String.valueOf( forma.getEspessura() ) ) );
            }

            if( item instanceof CodigoQRCode )
            {
                CodigoQRCode codigoQRCode = (CodigoQRCode) item;

                bui.append( StringUtil.getTag( "expressao", codigoQRCode.getExpressao() ) );
            }
        }
        
        // Empty when the item did not pass the first type check.
        return bui.toString();
    }
    
    /**
     * Pega o atributo {@code itens} das bandas de um
     * relatório.
     * 
     * @param itens o vetor com os itens das bandas.
     * @return os itens de uma banda no formato xml.
     */
    public static String getAtributosItensBanda( ItemSelecionavel[] itens )
    {
        StringBuilder bui = new StringBuilder();
        
        // Each item is wrapped in its own itemBanda tag; instanciarItens splits on that name to
        // get one string per item. An empty array produces an empty string.
        for( int i = 0; i < itens.length; i++ )
            bui.append( StringUtil.getTag( "itemBanda", getAtributosItemSelecionavel( itens[ i ] ) ) );
        
        return bui.toString();
    }
    
    /**
     * Obtém os atributos de uma banda.
     * 
     * @param banda o banda a ser convertida para um xml.
     * @param itens os itens da banda.
     * @return uma String com a banda no formato xml.
     */
    public static String getAtributosBanda( ItemSelecionavel banda, ItemSelecionavel[] itens )
    {
        StringBuilder bui = new StringBuilder();
        
        // Anything that is not a Banda yields an empty string, so the caller's banda tag then
        // wraps nothing.
        if( banda instanceof Banda )
        {
            Banda b = (Banda) banda;
            
            bui.append( StringUtil.getTag( "tipoBanda", String.valueOf( b.getTipo() ) ) );
            bui.append( StringUtil.getTag( "nome", b.getNome() ) );
            bui.append( StringUtil.getTag( "altura", String.valueOf( b.getAltura() ) ) );

            // Column settings are written only for band type 2, matching carregarBandas, which
            // reads them only for that type.
            if( b.getTipo() == 2 )
            {
                bui.append( StringUtil.getTag( "colunas", String.valueOf( b.getColunas() ) ) );
                bui.append( StringUtil.getTag( "entreColunas", String.valueOf( b.getEntreColunas() ) ) );
            }
            
            bui.append( StringUtil.getTag( "campoChave", b.getCampoChave() ) );
            bui.append( StringUtil.getTag( "nomeBandaFilha", b.getFilha() ) );
            bui.append( StringUtil.getTag( "nomeBandaRodapeGrupo", b.getRodape() ) );
            bui.append( StringUtil.getTag( "quebrarPagina", String.valueOf( b.getQuebrarPagina() ) ) );
            // The band's items are nested under itens; carregarBandas extracts this value and
            // passes it to instanciarItens.
            bui.append( StringUtil.getTag( "itens", getAtributosItensBanda( itens ) ) );
        }
        
        return bui.toString();
    }

    /**
     * Obtém as bandas de um modelo.
     * 
     * @param modelo o modelo a ser convertido em um xml.
     * @return uma String com o modelo no formato xml.
     */
    public static String getAtributosModelo( ModeloPagina modelo )
    {
        StringBuilder bui = new StringBuilder();
        // Bands are serialized in the order getBandas returns them, and each band's items are
        // fetched from the model for that band.
        ItemSelecionavel[] bandas = modelo.getBandas();
        ItemSelecionavel[] itens;
        
        for( int i = 0; i < bandas.length; i++ )
        {
            itens = modelo.getItensBanda( bandas[ i ] );
            bui.append( StringUtil.getTag( "banda", getAtributosBanda( bandas[ i ], itens ) ) );
        }

        // All bands share one outer bandas tag.
        return StringUtil.getTag( "bandas", bui.toString() );
    }

    /**
     * Exporta os itens da {@code Página} para uma {@code String},
     * no formato XML.
     * 
     * @param pagina a página a ser exportada para um XML.
     * @return o xml dos elementos da página.
     */
    public static String getAtributosPagina( Pagina pagina )
    {
        StringBuilder atr = new StringBuilder();
        StringBuilder conteudo = new StringBuilder();
        StringBuilder conteudoLinhaGuia = new StringBuilder();
        
        atr.append( StringUtil.getTag( "alturaPagina", String.valueOf( pagina.getAltura() ) ) );
        atr.append( StringUtil.getTag( "larguraPagina", String.valueOf( pagina.getLargura() ) ) );
        
        conteudo.append( StringUtil.getTag( "esquerda", String.valueOf( pagina.getMargemEsquerda() ) ) );
        conteudo.append( StringUtil.getTag( "direita", String.valueOf( pagina.getMargemDireita() ) ) );
        conteudo.append( StringUtil.getTag( "superior", String.valueOf( pagina.getMargemSuperior() ) ) );
        conteudo.append( StringUtil.getTag( "inferior", String.valueOf( pagina.getMargemInferior() ) ) );
        
        atr.append( StringUtil.getTag( "margens", conteudo.toString() ) );
        // This flag is written as the words Sim or Nao rather than true or false.
        atr.append( StringUtil.getTag( "forcarRetrato", pagina.getForcarRetrato() ? "Sim" : "Nao" ) );
        
        LinhaGuia[] lns = pagina.getLinhasGuias();
        
        // conteudo still holds the margins already appended above. It must be emptied before being
        // reused for the guide lines.
        conteudo.delete( 0, conteudo.length() );
        
        for( int i = 0; i < lns.length; i++ )
        {
            // conteudoLinhaGuia is reused per line and is cleared so each linhaGuia holds only its own two
            // tags.
            conteudoLinhaGuia.delete( 0, conteudoLinhaGuia.length() );
            
            conteudoLinhaGuia.append( StringUtil.getTag( "orientacao", String.valueOf( lns[ i ].getOrientacao() ) ) );
            conteudoLinhaGuia.append( StringUtil.getTag( "posicao", String.valueOf( lns[ i ].getPosicao() ) ) );
            
            // Each guide line becomes a linhaGuia tag holding its orientation and position, all
            // collected under linhasGuias.
            conteudo.append( StringUtil.getTag( "linhaGuia", conteudoLinhaGuia.toString() ) );
        }
        
        atr.append( StringUtil.getTag( "linhasGuias", conteudo.toString() ) );
        // The band section is appended at the same level as the page size, margins and guide
        // lines; the page string has no enclosing tag of its own.
        atr.append( getAtributosModelo( pagina.getModeloArvore() ) );

        return atr.toString();
    }

    /**
     * Instancia um item do modelo através de um xml que
     * descreve as propriedades do mesmo.
     * 
     * @param modelo o modelo de pagina.
     * @param xml o xml que descreve o item;
     * @return o item instanciado ou {@code null} se não houver.
     */
    public static ItemSelecionavel instanciarItem( ModeloPagina modelo, String xml )
    {
        // Stays null when tipoItem is missing or unrecognised; every instanceof check below is
        // then false and null is returned.
        ItemSelecionavel item = null;

        try
        {
            item = getItemSelecionavel( modelo, StringUtil.getValor( xml, "tipoItem" ) );

            // These type blocks are independent ifs, so an item receives the settings of each type
            // it is an instance of.
            if( item instanceof Rotulo )
            {
                Rotulo tmp = (Rotulo) item;

                tmp.setTexto( StringUtil.getValor( xml, "texto" ) );
            }
            
            if( item instanceof AbstractItemModelo )
            {
                AbstractItemModelo tmp = (AbstractItemModelo) item;
                
                tmp.setNome( StringUtil.getValor( xml, "nome" ) );
                tmp.setFonte( StringUtil.getFonte( StringUtil.getValor( xml, "fonte" ) ) );
                tmp.setRetangulo2D( StringUtil.getRetangulo2DFloat( StringUtil.getValor( xml, "retangulo" ) ) );
                // setAtributos receives the whole item string, not just the bordas value, and its
                // return value is what setBordas receives.
                tmp.setBordas( new Bordas().setAtributos( xml ) );
                tmp.setCorDaFonte( StringUtil.getColor( xml, "corDaFonte" ) );
                tmp.setAlinhamentoHorizontal( StringUtil.getInt( xml, "alinhamentoHorizontal" ) );
            }
            
            if( item instanceof CampoBanco )
            {
                CampoBanco tmp = (CampoBanco) item;
                
                tmp.setCampoDoBanco( StringUtil.getValor( xml, "nomeCampo" ) );
                tmp.setMascara( StringUtil.getValor( xml, "mascara" ) );
            }
            
            if( item instanceof Texto )
            {
                Texto tmp = (Texto) item;
                
                // Here getBoolean takes the string and tag name, whereas the Imagem block first
                // extracts the value and then converts it; both forms come from StringUtil.
                tmp.setQuebrarPalavras( StringUtil.getBoolean( xml, "quebrarPalavras" ) );
                tmp.setCampoDoBanco( StringUtil.getValor( xml, "nomeCampo" ) );
            }
            
            if( item instanceof Expressao )
            {
                Expressao tmp = (Expressao) item;
                
                tmp.setQuebrarLinhas( StringUtil.getBoolean( xml, "quebrarLinhas" ) );
                tmp.setQuebrarPalavras( StringUtil.getBoolean( xml, "quebrarPalavras" ) );
                tmp.setExpressao( StringUtil.getValor( xml, "expressao" ) );
                tmp.setMascara( StringUtil.getValor( xml, "mascara" ) );
            }
            
            if( item instanceof Imagem )
            {
                Imagem tmp = (Imagem) item;
                
                tmp.setEstender( StringUtil.getBoolean( StringUtil.getValor( xml, "estender" ) ) );
                tmp.setImagem( StringUtil.getValor( xml, "imagem" ) );
                tmp.setCampoDoBanco( StringUtil.getValor( xml, "nomeCampo" ) );
                tmp.setExpressao( StringUtil.getValor( xml, "expressao" ) );
                tmp.setCondicao( StringUtil.getValor( xml, "condicao" ) );
                tmp.setAlinhamentoVertical( StringUtil.getInt( xml, "alinhamentoVertical" ) );
            }
            
            if( item instanceof CodigoBarras )
            {
                CodigoBarras tmp = (CodigoBarras) item;
                
                tmp.setFormato( StringUtil.getInt( xml, "formato" ) );
                tmp.setCampoDoBanco( StringUtil.getValor( xml, "nomeCampo" ) );
                // preencherZero is read as an int, the same form in which getPreencherZero was
                // written with String.valueOf.
                tmp.setPreencherZero( StringUtil.getInt( xml, "preencherZero" ) );
            }
            
            if( item instanceof Forma )
            {
                Forma tmp = (Forma) item;
                
                tmp.setTipo( StringUtil.getInt( xml, "tipo" ) );
                tmp.setCorDaLinha( StringUtil.getColor( xml, "corLinha" ) );
                tmp.setCorDePreenchimento( StringUtil.getColor( xml, "corPreenchimento" ) );
                tmp.setAlinhamentoVertical( StringUtil.getInt( xml, "alinhamentoVertical" ) );
                tmp.setEspessura( StringUtil.getInt( xml, "espessura" ) );
            }
            
            if( item instanceof CodigoQRCode )
            {
                CodigoQRCode codigoQRCode = (CodigoQRCode) item;

                codigoQRCode.setExpressao( StringUtil.getValor( xml, "expressao" ) );
            }
        }
        catch( Exception e )
        {
            // Any exception while reading is reported and swallowed; the item already created is
            // still returned, possibly with only some of its settings applied.
            ErrorLogger.mostraMensagem( null, e.getMessage(), e.getStackTrace(), "EditorXMLFactory: 258" );
        }

        return item;
    }

    /**
     * Instancia os itens de uma banda através de um xml que
     * descreve as propriedades do mesmo.
     * 
     * @param modelo o modelo de pagina.
     * @param xml o xml que descreve os itens;
     * @return os itens instanciados, sem os que não puderam ser criados.
     */
    public static ItemSelecionavel[] instanciarItens( ModeloPagina modelo, String xml )
    {
        ArrayList<ItemSelecionavel> itens = new ArrayList<ItemSelecionavel>();
        // One string per itemBanda tag, each describing a single item.
        String[] xmls  = StringUtil.getValores( xml, "itemBanda" );

        for( int i = 0; i < xmls.length; i++ )
        {
            ItemSelecionavel item;
            
            // Items whose type could not be resolved come back null and are skipped, so the array
            // can be shorter than the number of itemBanda tags.
            if( ( item = instanciarItem( modelo, xmls[ i ] ) ) != null )
                itens.add( item );
        }

        return itens.toArray( new ItemSelecionavel[ itens.size() ] );
    }
    
    /**
     * Carrega as bandas do relatório e seus itens a partir de um
     * relatório no formato XML.
     * 
     * @param modelo o modelo a ser carregado.
     * @param raiz o nó raiz da árvore.
     * @param bandas um vetor com o xml de cada banda.
     */
    public static void carregarBandas( ModeloPagina modelo, MutableTreeNode raiz, String[] bandas )
    {
        // If the model is not a DefaultTreeModel, nothing is loaded and no error is reported.
        if( modelo instanceof DefaultTreeModel )
        {
        	
            DefaultTreeModel treeModel = (DefaultTreeModel) modelo;

            for( int i = 0; i < bandas.length; i++ )
            {
                // A fresh band is created for each band string, and its tree node is appended as
                // the last child of the root before its attributes are set.
                Banda banda = new Banda( modelo );
                MutableTreeNode noBanda = (MutableTreeNode) banda.getTreeNode();
                
                // insertNodeInto places the node and notifies the tree model's listeners, so the
                // tree shows bands in the same order as the strings.
                treeModel.insertNodeInto( noBanda, raiz, raiz.getChildCount() );
                
                banda.setTipo( StringUtil.getInt( bandas[ i ], "tipoBanda" ) );
                banda.setNomeBanda( StringUtil.getValor( bandas[ i ], "nome" ) );
                banda.setAltura( StringUtil.getFloat( bandas[ i ], "altura" ) );

                // As when writing, columns are read only for band type 2; other bands keep their
                // default column settings.
                if( banda.getTipo() == 2 )
                {
                    banda.setColunas( StringUtil.getInt( bandas[ i ], "colunas" ) );
                    banda.setEntreColunas( StringUtil.getInt( bandas[ i ], "entreColunas" ) );
                }

                banda.setCampoChave( StringUtil.getValor( bandas[ i ], "campoChave" ) );
                banda.setFilha( StringUtil.getValor( bandas[ i ], "nomeBandaFilha" ) );
                banda.setRodape( StringUtil.getValor( bandas[ i ], "nomeBandaRodapeGrupo" ) );
                banda.setQuebrarPagina( StringUtil.getBoolean( bandas[ i ], "quebrarPagina" ) );

                // The band's itens value is split into individual items; unresolved ones are
                // already dropped.
                ItemSelecionavel[] itens = instanciarItens( modelo, StringUtil.getValor( bandas[ i ], "itens" ) );

                // The band's location is read after its attributes are set and is used to shift
                // each item into page coordinates.
                Point pt = banda.getRetangulo().getLocation();
                
                for( int j = 0; j < itens.length; j++ )
                {
                	// The cast requires every item built by getItemSelecionavel to implement
                	// ItemModelo.
                	ItemModelo tmp = (ItemModelo) itens[ j ];
                   
                    Rectangle2D.Float rec = tmp.getRetangulo2D();

                    // Stored coordinates are offset by the band's location: an item saved at x=10,
                    // y=5 in a band located at (0, 120) ends up at (10, 125), keeping its width
                    // and height.
                    tmp.setRetangulo2D( new Rectangle2D.Float( rec.x + pt.x, rec.y + pt.y, rec.width, rec.height ) );
                    // Each item node is appended under its band's node in load order, and setBanda
                    // then links the item to that band.
                    treeModel.insertNodeInto( (MutableTreeNode) tmp.getTreeNode(), noBanda, noBanda.getChildCount() );
                    tmp.setBanda( banda );
                }
            }
        }
    }

    /**
     * Cria o item correspondente ao nome de classe informado.
     */
    private static ItemSelecionavel getItemSelecionavel( ModeloPagina modelo, String tipo )
    {
        // A null type, which happens when the tipoItem tag is absent, falls through to null.
        if( tipo != null )
        {
            // Only the CampoBanco name is compared ignoring case; every other name must match
            // exactly, including case.
            if( tipo.equalsIgnoreCase( "evtevex.relatorio.gerador.item.CampoBanco" ) )
                return new CampoBanco( modelo );
            else if( tipo.equals( "evtevex.relatorio.gerador.item.Texto" ) )
                return new Texto( modelo );
            else if( tipo.equals( "evtevex.relatorio.gerador.item.Expressao" ) )
                return new Expressao( modelo );
            else if( tipo.equals( "evtevex.relatorio.gerador.item.Imagem" ) )
                return new Imagem( modelo );
            else if( tipo.equals( "evtevex.relatorio.gerador.item.CodigoBarras" ) )
                return new CodigoBarras( modelo );
            else if( tipo.equals( "evtevex.relatorio.gerador.item.Rotulo" ) )
                return new Rotulo( modelo );
            else if( tipo.equals( "evtevex.relatorio.gerador.item.Forma" ) )
                return new Forma( modelo );
            else if( tipo.equals("evtevex.relatorio.gerador.item.CodigoQRCode" ) )
               return new CodigoQRCode( modelo );
        }

        // Reached for any unrecognised name, which makes instanciarItem return null and
        // instanciarItens skip the item.
        return null;
    }
    
}
