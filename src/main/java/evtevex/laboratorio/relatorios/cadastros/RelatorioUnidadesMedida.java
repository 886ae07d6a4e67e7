/*
 * Builds and previews a printable list of the units of measure registered under the current
 * default branch, sorted by code or by description. The constructor registers the form as its own
 * print listener and adds the order combo. imprimirPressionado selects each unit with the branch
 * header columns and copies the rows into a grid model in the column order of campos. It then
 * fetches the layout stored under getModuloAcesso() and passes the layout and model to a Gerador
 * preview in panelCentro. The print button is re-enabled when no data is found, when no layout
 * exists, after an error, or when the preview is closed.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioUnidadesMedida extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * The sort depends on the exact text "Descrição" of the second entry; any other selection
     * orders by code.
     */
    private final String[] ordem = new String[] { "Código", "Descrição" };
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811300201");
    
    private final String FILTRO_ORDEM = "ordemRelatorio";
    
    /**
     * These names must match the SQL aliases one for one, since each value is read with
     * rs.getObject by name. The branch header columns from Constantes.CAMPOS_FILIAL come first,
     * followed by the two unit columns.
     */
    protected static final String[] campos = ArraysUtil.concatenar( Constantes.CAMPOS_FILIAL,
            new String[] { "codigoUnidadeMedida", "descricaoUnidadeMedida" } );
    
    public RelatorioUnidadesMedida() {
    	setName( "RelatorioUnidadesMedida" );
        montaBarraDescricao("Relatório de unidades de medida", "Listagem das unidades de medida cadastradas", "relatorios/rel_unidade_medida.jpg");
        adicionaRelatorioListener(this);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        
        setModuloConfigurar( ACESSO_CONFIGURAR );
        setModuloAcesso( getModuloAcesso() );
        setCamposConfigurador( campos );
    }

	@Override
	public void imprimirPressionado() {
		// The default cursor is restored at the end of the method, after the try/catch, so it is
		// reset even when an exception was caught.
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder( "select a.unm_codigo as codigoUnidadeMedida, a.unm_descricao as descricaoUnidadeMedida, " );
            buf.append( "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial " );
            buf.append( "from unidademedida a " );
            // The branch, city and neighbourhood tables are left joined, so units are listed even
            // when those rows are absent, with null header columns.
            buf.append( "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo " );
            buf.append( "where a.fil_codigo = " );
            // Only units of the default branch held in Variaveis.filialPadrao are listed.
            buf.append( Variaveis.filialPadrao );
            buf.append( " order by " );
            if ( getFiltroCombo(FILTRO_ORDEM).equals("Descrição") ) {
                buf.append( "a.unm_descricao" );
            }
            else {
                buf.append( "a.unm_codigo" );
            }
            ResultSet rs = Conexao.executeQuery( st, buf.toString() );
            // The first next() decides between the report and the "no data" warning. The do/while
            // copies that first row before moving on.
            if ( rs.next() ) {
                ModeloGridTable modelo = new ModeloGridTable( campos );
                do {
                    Object[] linha = new Object[campos.length];
                    for ( int i = 0; i < campos.length; i++ ) {
                        linha[i] = rs.getObject( campos[i] );
                    }
                    modelo.addLine( linha );
                } while ( rs.next() );
	            // The same buffer and statement are reused for the layout lookup. Running the new
	            // query on the statement closes the data result set, which has already been read.
	            buf.delete(0, buf.length());
	            
	            buf.append( "select rel_xml from relatoriosistema where rel_codigo = " );
	            buf.append( getModuloAcesso() );
	            rs = Conexao.executeQuery( st, buf.toString() );
	            if ( rs.next() ) {
	            	Gerador gerador = new Gerador( ParametrosLocais.getParametro("impressoraRelatorio") );
	            	gerador.setPai( panelCentro );
	            	gerador.setPreVisualizar( true );
	            	gerador.setZoomPreVisualizar( 0.5f );
	            	// Closing the preview clears panelCentro and re-enables printing; on the
	            	// success path this is the only place the button comes back.
	            	gerador.setAcaoFechar( new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					} );
	            	
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put( FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM) );
	            	gerador.executar( rs.getString("rel_xml"), modelo );
	            	
	            	panelCentro.revalidate();
	            } else {
	            	habilitaBotaoImprimir(true);
	            }
            }
            else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO );
                habilitaBotaoImprimir(true);
            }
            // rs is the layout result set if data existed, and otherwise the empty data result
            // set.
            rs.close();
            Conexao.fecharStatement( st );
        }
        catch( Exception ex ) {
            ErrorLogger.mostraMensagem( this, ex.getMessage(), ex.getStackTrace() );
            habilitaBotaoImprimir(true);
        }
        setCursor( Cursor.getDefaultCursor() );	        
	}
	
	/**
	 * The constructor registers this code as the access module, and the print routine uses it to
	 * find the layout row in relatoriosistema.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong( "0811300200" );
	}

	
}
