/*
 * Builds and previews a printable list of system users. The list can be filtered by user type and
 * by active or inactive state, and is ordered by code or by name within state and type.
 * imprimirPressionado builds the SQL with last login and logout times taken from usuariologin,
 * fills a grid model in the column order of campos, then loads the layout stored under
 * getModuloAcesso() and shows it through a Gerador preview in panelCentro at full zoom. Missing
 * data and a missing layout each show a warning and re-enable printing. A finally block closes the
 * statement and the data result set.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioUsuario extends FrmRelPadrao implements ImprimirRelatorioListener {

	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_SITUACAO = "filtroSituacao";
	private final String FILTRO_TIPO = "filtroTipo";
	
	private final String[] ordem = new String[] { "Código", "Nome" };
	/**
	 * Index 0 adds no condition, index 1 keeps active users and index 2 keeps inactive users.
	 * imprimirPressionado relies on these positions, not on the labels.
	 */
	private final String[] situacao = new String[] { "Todos", "Ativos", "Inativos" };

	/**
	 * The SQL aliases must match these names, because each value is read by name with getObject.
	 * Unlike the other reports, no branch header columns are included.
	 */
	public final String[] campos = new String[] { "codigoTipoUsuario", "codigoUsuario", "descricaoTipoUsuario", "nomeUsuario", 
	    "estadoUsuario", "dataInativoUsuario", "dataHoraUltimoLoginUsuario", "dataHoraUltimoLogoutUsuario", 
	    "alterarSenhaNoLoginUsuario", "dataHoraUltimaAtualizacaoSenhaUsuario" };
	
	public RelatorioUsuario() {
		setName( "RelatorioUsuario" );
	    montaBarraDescricao("Relatório de usuários", "Listagem dos usuários cadastrados", "relatorios/cad_usuario.jpg");
	    adicionaRelatorioListener(this);
	    adicionaItemFiltro(FILTRO_TIPO, "Tipo de usuários", "tipousuario", "", 1,
	    		new String[] { "tpu_codigo", "tpu_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
	    adicionaFiltroCombo(FILTRO_SITUACAO, "Situação", situacao, 0);
	    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem", ordem, 0);
	    setModuloAcesso( getModuloAcesso() );
	    setModuloConfigurar( getModuloConfigurar() );
	    setCamposConfigurador( campos );
	}

	@Override
	public void imprimirPressionado() {
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		// The statement is obtained outside the try, so the finally block can close it on every
		// path that reaches it.
		Statement statement = Conexao.getStatement();
		ResultSet resultSetRelatorio = null;
		ResultSet resultSetDados = null;
		boolean existeDados = false;
		ModeloGridTable modelo = new ModeloGridTable( campos );
		try {
			StringBuilder sql = new StringBuilder(  "select " );
			sql.append( " b.tpu_codigo as codigoTipoUsuario, " );
			sql.append( " b.tpu_descricao as descricaoTipoUsuario, " );
			sql.append( " a.usr_codigo as codigoUsuario, " );
			sql.append( " a.usr_nome as nomeUsuario, " );
			sql.append( " a.usr_inativo as estadoUsuario, " );
			sql.append( " a.usr_datainativo as dataInativoUsuario, " );
			// This picks the login time from the usuariologin row with the highest ulo_codigo
			// whose login is set. The logout subquery picks its row separately, so the two times
			// can come from different sessions, and either one is null for a user with no such
			// rows.
			sql.append( " (select ulo_datahoralogin from usuariologin where usr_codigo = a.usr_codigo and ulo_datahoralogin is not null order by ulo_codigo desc limit 1) as dataHoraUltimoLoginUsuario, " );
			sql.append( " (select ulo_datahoralogout  from usuariologin where usr_codigo = a.usr_codigo and ulo_datahoralogout is not null order by ulo_codigo desc limit 1) as dataHoraUltimoLogoutUsuario, " );
			sql.append( " a.usr_alterasenha as alterarSenhaNoLoginUsuario, " );
			sql.append( " a.usr_dataultimasenha as dataHoraUltimaAtualizacaoSenhaUsuario " );
			sql.append( " from usuario a " );
			sql.append( " left join tipousuario b on a.tpu_codigo = b.tpu_codigo" );
			String[] tipos = getSelecionadosFiltro(FILTRO_TIPO,0);
			// where records whether a WHERE clause already exists, so the situation filter can
			// join with "and" instead. For types 1 and 2 with "Ativos", the text becomes " where
			// a.tpu_codigo in (1, 2)  and not a.usr_inativo".
			boolean where = ((tipos != null) && (tipos.length > 0));
			if (where) {
				sql.append( " where a.tpu_codigo in (" );
				for (int i = 0; i < tipos.length; i++) {
					sql.append( tipos[i] );
					if (i < tipos.length - 1) {
						sql.append( ", " );
					}
				}
				sql.append( ") " );
			}
			
			if (getFiltroComboIndice(FILTRO_SITUACAO) > 0) {
				if (where) {
						sql.append( " and " );
				}
				else {
					sql.append( " where " );
				}
			}
			if (getFiltroComboIndice(FILTRO_SITUACAO) == 1) {
				sql.append( "not a.usr_inativo" );
			}
			else if (getFiltroComboIndice(FILTRO_SITUACAO) == 2) {
				sql.append( " a.usr_inativo" );
			}
			// Rows are always grouped by the inactive flag and then by type before the chosen
			// column. upper() makes name ordering ignore case.
			sql.append( " order by a.usr_inativo, a.tpu_codigo, upper(" ).append( getCampoOrdernar( getFiltroComboIndice( FILTRO_ORDEM ) ) ).append( ") " );
			resultSetDados = Conexao.executeQuery( statement, sql.toString() );
			// existeDados is read twice below: once to copy the rows and once to choose between
			// the report and the "no data" warning.
			existeDados = resultSetDados.next();
			if ( existeDados ) {
				do {
					Object[] linha = new Object[campos.length];
					for ( int i = 0; i < campos.length; i++ ) {
						linha[i] = resultSetDados.getObject( campos[i] );
					}
					modelo.addLine( linha );
				}while ( resultSetDados.next() );
			}
			if ( existeDados ) {
				sql.delete( 0, sql.length() );
				sql.append( "select rel_xml from relatoriosistema where rel_codigo = " );
				sql.append( getModuloAcesso() );
				resultSetRelatorio = Conexao.executeQuery( statement, sql.toString() );
				if ( resultSetRelatorio.next() ) {
					Gerador gerador = new Gerador( ParametrosLocais.getParametro( "impressoraRelatorio" ));
					gerador.setPai( panelCentro );
					gerador.setPreVisualizar( true );
					gerador.setZoomPreVisualizar( 1f );
					gerador.setAcaoFechar(
						new Runnable() {
							@Override
							public void run() {
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoImprimir(true);
							}
						}
					);
					Map<String,Object> parametros = new HashMap<String,Object>();
					parametros.put( FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM).toString() );
					parametros.put( FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO).toString() );
					// The type selection is passed as the String array itself, or null when no
					// type is chosen, rather than as a joined string.
					parametros.put( FILTRO_TIPO, getSelecionadosFiltro(FILTRO_TIPO,0) );
					gerador.executar( resultSetRelatorio.getString( "rel_xml" ), modelo, parametros );
					panelCentro.revalidate();
					resultSetRelatorio.close();
				}else {
			    	Funcoes.mensagem( this, "Relatório não possui layout.", Funcoes.MENSAGEM_AVISO );
			    	habilitaBotaoImprimir( true );
			    }
			}else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO );
                habilitaBotaoImprimir(true);
			}
		}catch( Exception ex ) {
            ErrorLogger.mostraMensagem( this, ex.getMessage(), ex.getStackTrace() );
            habilitaBotaoImprimir(true);
        }finally {
        	Conexao.fecharStatement( statement );
        	try {
        		if(resultSetDados != null) {
        			resultSetDados.close();
        		}
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
		setCursor( Cursor.getDefaultCursor() );
	}

	/**
	 * Index 0 sorts by user code, and any other index sorts by name.
	 */
	private String getCampoOrdernar( int filtroComboIndice ) {
		if( filtroComboIndice == 0 ) {
			return "a.usr_codigo";
		}else {
			return "a.usr_nome";
		}
	}
	
	/**
	 * This is the module code used for the configurator access, registered in the constructor.
	 */
	public static long getModuloConfigurar() {
		return Long.parseLong( "0812501001" );
	}
	
	/**
	 * The constructor registers this code as the access module, and it is also the rel_codigo used
	 * to load the report layout.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong( "0812501000" );
	}
}
