/*
 * Builds and previews a printable list of the health units registered under the current default
 * branch. The list can be narrowed to chosen cities and sorted by code or by description. The
 * constructor registers the form as its own print listener and sets up the filters. Pressing print
 * runs imprimirPressionado, which queries each unit together with its city, neighbourhood and
 * branch header data and copies every row into a grid model in the column order of campos. It then
 * loads the layout XML stored under getModuloAcesso() and hands the layout, the model and the
 * filter values to a Gerador preview shown in panelCentro. The print button is re-enabled when no
 * data is found, when no layout exists, after an error, or when the preview is closed.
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

public class RelatorioUnidadeSaude extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These are the labels of the order combo. imprimirPressionado compares the selected label
     * with "Descrição", so renaming that entry would quietly make every report sort by code.
     */
    private final String[] ordem = new String[] { "Código", "Descrição" };
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811400001");
    
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_CIDADE = "filtroCidade";
    
    /**
     * The SQL aliases must match these names, because each row value is read with rs.getObject by
     * name. A name with no matching alias makes JDBC throw, and the catch block then shows the
     * error. The branch header columns from Constantes.CAMPOS_FILIAL come before the unit columns.
     */
    protected static final String[] campos = ArraysUtil.concatenar( Constantes.CAMPOS_FILIAL,
        new String[] {
                "codigoUnidadeSaude", "descricaoUnidadeSaude", "cepUnidadeSaude", "complementoUnidadeSaude",
                "enderecoUnidadeSaude", "foneUnidadeSaude",
                "codigoCidadeUnidadeSaude", "descricaoCidadeUnidadeSaude", "estadoCidadeUnidadeSaude",
                "codigoBairroUnidadeSaude", "descricaoBairroUnidadeSaude"
        } );
    
    
    
    public RelatorioUnidadeSaude() {
    	setName( "RelatorioUnidadeSaude" );
        montaBarraDescricao("Relatório de unidades de saúde", "Listagem das unidades de saúde cadastradas", "relatorios/rel_unidadesaude.jpg");
        adicionaRelatorioListener(this);
        // The city lookup lists only the cities of the default branch. Column 0 of the selection,
        // cid_codigo, is what imprimirPressionado later reads with getSelecionadosFiltro.
        adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1,
        		new String[] { "cid_codigo", "cid_nome" }, new String[] { "Código", "Nome" }, new int[] { 70, 0 });
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        
        setModuloConfigurar( ACESSO_CONFIGURAR );
        // The static access code registered here is also used later as rel_codigo to fetch the
        // stored layout.
        setModuloAcesso( getModuloAcesso() );
        setCamposConfigurador( campos );
    }

	@Override
	public void imprimirPressionado() {
		// The wait cursor is reset at the end of the method, after the try/catch, so it is
		// restored even when an exception was caught.
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder( "select a.uns_codigo as codigoUnidadeSaude, a.uns_descricao as descricaoUnidadeSaude, a.uns_cep as cepUnidadeSaude, " );
            buf.append( "a.uns_complemento as complementoUnidadeSaude, a.uns_endereco as enderecoUnidadeSaude, a.uns_fone as foneUnidadeSaude, " );
            buf.append( "e.bai_codigo as codigoBairroUnidadeSaude, e.bai_descricao as descricaoBairroUnidadeSaude, f.cid_codigo as codigoCidadeUnidadeSaude, f.cid_nome as descricaoCidadeUnidadeSaude, f.cid_uf as estadoCidadeUnidadeSaude, " );
            buf.append( "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial " );
            buf.append( "from unidadesaude a " );
            buf.append( "left join cidades f on a.fil_codigo = f.fil_codigo and a.cid_codigo = f.cid_codigo " );
            buf.append( "left join bairro e on a.fil_codigo = e.fil_codigo and a.bai_codigo = e.bai_codigo " );
            // Every join is a left join, so a unit still appears when its city, neighbourhood or
            // branch rows are missing; the related columns are then null.
            buf.append( "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo " );
            buf.append( "where a.fil_codigo = " );
            buf.append( Variaveis.filialPadrao );
            
            String[] cidades = getSelecionadosFiltro(FILTRO_CIDADE, 0);
            
            // A null result means no city is chosen, and no city condition is added. With cities 3
            // and 7 the clause becomes " and ((a.cid_codigo = 3) or (a.cid_codigo = 7))".
            if (cidades != null) {
                buf.append( " and (" );
                
                for ( int i = 0; i < cidades.length; i++ ) {
                    buf.append( "(a.cid_codigo = " );
                    buf.append( cidades[i] );
                    buf.append( ")" );
                    if ( i < cidades.length - 1 ) {
                        buf.append( " or " );
                    }
                }
                buf.append( ")" );
            }
            
            buf.append( " order by " );
            // Any selection other than "Descrição" falls through to ordering by code.
            if ( getFiltroCombo(FILTRO_ORDEM).equals("Descrição") ) {
                buf.append( "a.uns_descricao" );
            }
            else {
                buf.append( "a.uns_codigo" );
            }
            ResultSet rs = Conexao.executeQuery( st, buf.toString() );
            // The first next() only checks whether any rows exist. The do/while then copies that
            // row before advancing, so the first unit is not skipped.
            if ( rs.next() ) {
                ModeloGridTable modelo = new ModeloGridTable( campos );
                do {
                    Object[] linha = new Object[campos.length];
                    for ( int i = 0; i < campos.length; i++ ) {
                        linha[i] = rs.getObject( campos[i] );
                    }
                    modelo.addLine( linha );
                } while ( rs.next() );
	            // The buffer and the statement are reused for the layout lookup. Running a new
	            // query on the same JDBC Statement closes the data result set, which by this point
	            // has been fully read.
	            buf.delete(0, buf.length());
	            
	            buf.append( "select rel_xml from relatoriosistema where rel_codigo = " );
	            buf.append( getModuloAcesso() );
	            rs = Conexao.executeQuery( st, buf.toString() );
	            if ( rs.next() ) {
	            	Gerador gerador = new Gerador( ParametrosLocais.getParametro("impressoraRelatorio") );
	            	gerador.setPai( panelCentro );
	            	gerador.setPreVisualizar( true );
	            	gerador.setZoomPreVisualizar( 0.5f );
	            	// On the success path, closing the preview is the only place where the print
	            	// button is re-enabled and panelCentro is emptied.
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
                    // buf is cleared a third time to build the city list for the report as a
                    // comma-separated string, such as "3, 7". It stays an empty string when no
                    // city filter is set.
                    buf.delete( 0, buf.length() );
                    if (cidades != null) {
                        for ( int i = 0; i < cidades.length; i++ ) {
                            buf.append( cidades[i] );
                            if ( i < cidades.length - 1 ) {
                                buf.append( ", " );
                            }
                        }
                    }
                    
                    parametros.put( "filtroCidade", buf.toString() );
	            	gerador.executar( rs.getString("rel_xml"), modelo, parametros );
	            	
	            	panelCentro.revalidate();
	            } else {
	            	habilitaBotaoImprimir(true);
	            }
            }
            else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO );
                habilitaBotaoImprimir(true);
            }
            // At this point rs is the layout result set when data existed, and the data result set
            // otherwise.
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
	 * The constructor registers this code as the access module, and imprimirPressionado uses it as
	 * the rel_codigo of the layout.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong( "0811400000" );
	}
}
