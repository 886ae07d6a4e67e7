/*
 * Stores an external-lab label code on a requisition's exams and on their tube rows. For each
 * exam/material pair, it counts the tube rows that already exist and then either inserts one row
 * per tube or updates the code on them. After that, a single update on examerequisicao sets the
 * code on all pairs. The Statement from Conexao.getStatement is shared by every query in the call
 * and is closed in the finally block.
 */
package evtevex.laboratorio.util.impressao.exame.externo.pardini;

import evtevex.comum.Conexao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.exame.ArrayListAgrupadorDados;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

public class HPDirectDao
{

	/**
	 * Values for tipoEtiqueta. Here the only distinction drawn is collection (1 or 3), stored as
	 * ere_tipo 'C', versus any other value, stored as 'T'.
	 */
	public static final int TIPO_COLETA = 1;
	public static final int TIPO_TRIAGEM = 2;
	public static final int TIPO_COLETA_SELECIONADA = 3;
	public static final int TIPO_TRIAGEM_SELECIONADA = 4;
	
	
	/**
	 * Returns true only when the final update changes exactly listaExames.size() rows. Tube
	 * inserts and updates run earlier in the loop, so they are executed before that row count is
	 * known.
	 */
	public boolean gravaEtiquetaHPDirectExameRequisicao( String codigoFilial, String codigoRequisicao, List<ExameMaterial> listaExames, String etiqueta, int tipoEtiqueta ) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		buf.append( " update examerequisicao " );
		buf.append( "    set exr_codigoapoiado = " ).append( StringUtil.textoDBEscape( etiqueta ) );
		buf.append( "  where fil_codigo = " ).append( codigoFilial );
		buf.append( "    and req_codigo = " ).append( codigoRequisicao );
		// The IN list of (exa_codigo, mco_codigo) tuples is built one pair per loop pass and
		// closed after the loop.
		buf.append( "    and (exa_codigo, mco_codigo) IN (" );
		Statement st = Conexao.getStatement();
		for( int i = 0; i < listaExames.size(); i++ )
		{
			final ExameMaterial exameMaterial = listaExames.get( i );
			if( i > 0 ) buf.append( "," );
			buf.append( "(" ).append( StringUtil.textoDBEscape( exameMaterial.getCodigoExame() ) );
			buf.append( "," ).append( exameMaterial.getCodigoMaterial() ).append( ")" );
			// The count looks across every requisition returned by
			// RecepcaoUtil.verificaMultiGuias, joined as a comma list. The inserts and updates
			// below use only codigoRequisicao.
			Integer[] guias = RecepcaoUtil.verificaMultiGuias( codigoFilial, codigoRequisicao, true );
			String requisicoes = StringUtil.implode( Arrays.asList( guias ), ",");
			StringBuilder bui = new StringBuilder( "select count(req_codigo) as contagem from examerequisicaorecipiente " );
			bui.append( "where fil_codigo = " ).append( codigoFilial ).append( " and exa_codigo = " ).append( StringUtil.textoDBEscape( exameMaterial.getCodigoExame() ) ) ;
			bui.append( " and mco_codigo =  " ).append( exameMaterial.getCodigoMaterial() ).append( " and req_codigo in ( " );
			bui.append( requisicoes ).append( ") and (rec_codigo in(" );
			// The same tube list is matched against both rec_codigo and rec_kodigo, so a row
			// counts if either column holds one of the exam's tubes.
			bui.append( trataArrayTubo(exameMaterial)).append( ") or rec_kodigo in( " ).append( trataArrayTubo(exameMaterial) ).append( ")); " );
			ResultSet result = st.executeQuery( bui.toString() );
			if( result.next() ) {
				// The decision is made once per exam: a count above zero sends every tube of that
				// exam to the update branch, even tubes with no row yet.
				boolean naoExisteRequisicaoRecipiente = !( result.getInt( "contagem") > 0 );
				final Array aux = exameMaterial.getRecipiente();
				final Object[] auxInt = (Object[]) aux.getArray();
				String tipo = "C";
				if( !(tipoEtiqueta == HPDirectDao.TIPO_COLETA  ||
						tipoEtiqueta == HPDirectDao.TIPO_COLETA_SELECIONADA) ) {
					tipo = "T";
				}
				//para cada tubo, insere ou atualiza na examerequisicaorecipiente
				for(Object a: auxInt){
					if( naoExisteRequisicaoRecipiente ) {
						// bui is cleared and rebuilt for each tube, so each statement text is
						// independent of the previous one.
						bui.delete( 0, bui.length() );
						bui.append( "insert into examerequisicaorecipiente(fil_codigo, exa_codigo," );
						bui.append( "mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (" );
						bui.append( codigoFilial ).append( ", " ).append( StringUtil.textoDBEscape( exameMaterial.getCodigoExame() ) );
						bui.append( ", " ).append( exameMaterial.getCodigoMaterial() ).append( ", " );
						// rec_codigo and rec_kodigo both receive the tube value, which is what
						// lets the count query match either column.
						bui.append( codigoRequisicao ).append( ", " ).append( a ).append( ", '" ).append( tipo) .append("'");
						bui.append( ", " ).append( String.valueOf(a) ).append( ", " ).append( StringUtil.textoDBEscape( etiqueta ) ).append(" " );
						bui.append( ")" );
						Conexao.execute( codigoFilial, st, bui.toString() );
					} else {
						bui.delete( 0, bui.length() );
						bui.append( "update examerequisicaorecipiente set ere_codigoapoiado = " ).append( StringUtil.textoDBEscape( etiqueta ) ).append( " " );
						bui.append( "  where " );
						bui.append( "    fil_codigo = " ).append( codigoFilial );
						bui.append( "    and exa_codigo = " ).append( StringUtil.textoDBEscape( exameMaterial.getCodigoExame() ) ).append( " " );
						bui.append( "    and mco_codigo = " ).append( exameMaterial.getCodigoMaterial() );
						bui.append( "    and req_codigo = " ).append( codigoRequisicao );
						bui.append( "    and rec_codigo = " ).append( a );
						bui.append( "    and ere_tipo = '" ).append( tipo) .append("'");
						bui.append( "    and rec_kodigo = " ).append( a );
						Conexao.execute( codigoFilial, st, bui.toString() );
					}
				}
			}

		}
		buf.append( ") " );

		// Atualiza o código apoiado do exame com o código da HP Direct
		try
		{
			// Example: three pairs in listaExames and three rows updated lead to
			// Conexao.arquivaSQL and true; two rows updated lead to Conexao.anulaSQL and false.
			int qtde = Conexao.executeUpdate( codigoFilial, st, buf.toString() );
			if( qtde == listaExames.size() )
			{
				Conexao.arquivaSQL();

				return true;
			}
			Conexao.anulaSQL();

			return false;
		}
		catch( Exception e )
		{
			// Only failures inside this try reach the handler. It rethrows as SQLException, naming
			// the branch, the requisition and each pair as exam/material.
			final ArrayListAgrupadorDados<String> codigosExamesMateriais = new ArrayListAgrupadorDados<>();

			for( ExameMaterial exameMaterial : listaExames )
			{
				codigosExamesMateriais.add( exameMaterial.getCodigoExame() + "/" + exameMaterial.getCodigoMaterial() );
			}

			throw new SQLException( "Não foi possível gravar o código da etiqueta HP Direct nos exames. Filial = " + codigoFilial + ", requisição = " + codigoRequisicao + ", exame/material = " + codigosExamesMateriais.toString() + ".\n" + e.getMessage() );
		}
		finally
		{
			Conexao.fecharStatement( st );
		}
	}
	
	/**
	 * Strips the braces from the array's text form, so {3,5} becomes 3,5 for use inside IN ( ). An
	 * empty result becomes 0, so the IN list is never empty.
	 */
	private static String trataArrayTubo(ExameMaterial exameMaterial) {
		String tubos =  exameMaterial.getRecipiente().toString().replaceAll( "\\}", "" ).replaceAll( "\\{", "" );
		return !(Funcoes.textoVazio( tubos) ) ? tubos : "0";
	}

}
