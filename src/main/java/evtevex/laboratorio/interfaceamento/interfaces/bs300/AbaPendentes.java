/*
 * Loads the pending exams for this equipment's tab from the database and shows them in the table.
 * It builds one query over interfaceexamerequisicao, joined to requisicao, paciente and
 * materialcoleta, and filters it by situation and by the optional lists from the first entry of
 * Variaveis.equipamentos. Each result row becomes an Object[] whose slots are found by column
 * title. The list is stored in exames and handed to tabelaExames. When
 * ParametrosGerais.isAgruparGuiasInterface() is on, the query, the row building and the final
 * ordering all switch to multiguia grouping, so those three branches must stay in step.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class AbaPendentes extends AbaDefaultPendentes {

	public AbaPendentes( JFrame parent, AbstractInterfaceamento equip ) {

		super( parent, equip );
	}


	@Override
	protected void loadExames(){

		// The hourglass is cleared at the end even when an exception is caught, because the catch
		// block does not rethrow.
		setAmpulheta( true );

		try{

			ArrayList dados_temp = new ArrayList();
			// situacao 1 = pendente
			String status = String.valueOf( 1 );

			StringBuilder query = new StringBuilder();
			query.append( " select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, " );
			query.append( " b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, " );
			// The exam-level flag from pegaUrgenteExame is ORed with the requisition flag.
			// coalesce turns a null result into false, so a non-urgent requisition whose exam has
			// no flag yields false instead of null.
			query.append( " a.ier_rackpos, (b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente, a.int_codigo, a.ier_situacao, " );
			query.append( " pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, " );
			query.append( " pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev" );
			// The multiguia column exists only in this mode, and the ordering below and
			// rs.getInt("multiguia") depend on it being selected.
			if( ParametrosGerais.isAgruparGuiasInterface() ) query.append( ", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia " );
			query.append( " from " );
			query.append( " interfaceexamerequisicao a " );
			// Left joins keep interface rows that lack a requisition, patient or material; the b.*
			// filters below then drop such rows, since a NULL value never matches an IN list.
			query.append( " left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo " );
			query.append( " left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo " );
			query.append( " left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo " );
			query.append( "where " ).append( BDUtil.montaSQLEquipamentoFilial() );
			query.append( " and a.ier_situacao = " ).append( status );
			
			
			
			// Each filter is added only when its array is non-null and non-empty. Its elements are
			// written with "', '" between them, inside the opening and closing quotes added here,
			// forming an IN list.
			if( Variaveis.equipamentos.get(0).getFiltroColetas()!=null && Variaveis.equipamentos.get(0).getFiltroColetas().length>0 ){
				query.append( " and b.col_codigo in ('" );
				StringUtil.implode( Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query );
				query.append( "')" );
			}
			if( Variaveis.equipamentos.get(0).getFiltroDestinos()!=null && Variaveis.equipamentos.get(0).getFiltroDestinos().length>0 ){
				query.append( " and b.des_codigo in ('" );
				StringUtil.implode( Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query );
				query.append( "')" );
			}
			if( Variaveis.equipamentos.get(0).getFiltroSituacoesReq()!=null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length>0 ){
				query.append( " and b.sit_codigo in ('" );
				StringUtil.implode( Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query );
				query.append( "')" );
			}
			
			
			if( ParametrosGerais.isAgruparGuiasInterface() ){
				query.append( " order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo" );
			}
			else {
				query.append( " order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo" );				
			}

			PreparedStatement ps = Conexao.getPreparedStatement( query.toString() );

			ResultSet rs = ps.executeQuery();
			// The rs != null check stops the loop quietly if no result set is returned.
			while( rs != null && rs.next() ){

				Object[] linha = new Object[getColCount()];

				// The displayed code is the filial number and the requisition number, each passed
				// through preencheZero with its configured digit count, then concatenated.
				String req_codigo = Funcoes.preencheZero( rs.getInt( "fil_codigo" ), ParametrosGerais.getDigitosTuboFilial() );
				req_codigo += Funcoes.preencheZero( rs.getInt( "req_codigo" ), ParametrosGerais.getDigitosTuboRequisicao() );
				// Age text is the numeric age, a space, and the unit Tipos.tipoIdade gives for
				// req_anomes.
				String idade = String.valueOf( rs.getInt( "req_idade" ) ) + " " + Tipos.tipoIdade( rs.getString( "req_anomes" ) );
				Date ddata = rs.getDate( "req_data" );
				Time hhora = rs.getTime( "req_hora" );
				// A null date or time is shown as an empty string rather than failing the row.
				String data = ( ddata == null? "": new SimpleDateFormat( "dd/MM/yyyy" ).format( ddata ) );
				String hora = ( hhora == null? "": new SimpleDateFormat( "HH:mm" ).format( hhora ) );

				String nome = limparNomePaciente( rs.getString( "pac_nome" ) );
				// A name that is blank after limparNomePaciente is replaced with the code plus a
				// notice, so the row still identifies its requisition.
				if( Funcoes.textoVazio( nome.trim() ) ) nome = req_codigo + " Nome nao compativel com interfaceamento";

				// Slots are looked up by header title through getColIndice, so these titles must
				// match the columns defined by the base tab.
				linha[getColIndice( "C\u00f3digo" )] = req_codigo;
				linha[getColIndice( "Exame" )] = rs.getString( "exa_codigo" );
				linha[getColIndice( "Paciente" )] = nome;
				linha[getColIndice( "S" )] = rs.getString( "pac_sexo" );
				linha[getColIndice( "Data" )] = data;
				linha[getColIndice( "Hora" )] = hora;
				linha[getColIndice( "Ide" )] = idade;
				linha[getColIndice( "Mat." )] = rs.getString( "mco_abreviatura" );
				linha[getColIndice( "C\u00f3d. Mat." )] = rs.getString( "mco_codigo" );
				linha[getColIndice( "Tubo" )] = rs.getString( "rec_codigo" );
				// The delivery forecast is stored as a Timestamp, not as formatted text.
				linha[getColIndice( "Previs\u00e3o" )] = rs.getTimestamp( "exr_dataentregaprev" );
				linha[getColIndice( "Rack" )] = rs.getString( "ier_rackpos" );
				linha[getColIndice( "Urgente" )] = rs.getBoolean( "req_urgente" );
				linha[getColIndice( "Interface" )] = rs.getString( "int_codigo" );
				linha[getColIndice( "Alternativo" )] = rs.getString( "emi_alternativo" );
				linha[getColIndice( "Sit" )] = rs.getString( "ier_situacao" );
				
				// In grouping mode the mother-guide code is built the same way as req_codigo, and
				// the requisition's own code is kept in the temporary column.
				if( ParametrosGerais.isAgruparGuiasInterface() ){

					String multiguia = Funcoes.preencheZero( rs.getInt( "fil_codigo" ), ParametrosGerais.getDigitosTuboFilial() );
					multiguia += Funcoes.preencheZero( rs.getInt( "multiguia" ), ParametrosGerais.getDigitosTuboRequisicao() );
					
					linha[ getColIndice( "Multiguia" ) ] = multiguia;
					linha[ getColIndice( "C\u00f3digo Temp." ) ] = req_codigo;
				}

				// The child tubes column is filled only for exams that BDUtil reports as split;
				// otherwise it stays null.
				if( BDUtil.isExameDesmembrado( rs.getString( "fil_codigo" ), rs.getString( "int_codigo" ), rs.getString( "exa_codigo" ), rs.getString( "mco_codigo" ) ) ){
					linha[getColIndice( "Tubos Filhos" )] = BDUtil.getExameDesmembradoTubos( rs.getString( "fil_codigo" ), rs.getString( "req_codigo" ), rs.getString( "rec_codigo" ),
							rs.getString( "exa_codigo" ), rs.getString( "mco_codigo" ), rs.getString( "int_codigo" ) );
				}

				dados_temp.add( linha );
			}

			if( ParametrosGerais.isAgruparGuiasInterface() ){
				// Rows that came ordered by multiguia are reordered again by ordenaExamesMultiGuia
				// before display.
				exames = ordenaExamesMultiGuia( dados_temp );
			}
			else {
				exames = dados_temp;
			}
			
			tabelaExames.setData( exames );
			// Re-sorting by the currently sorted column keeps the user's chosen order after a
			// reload.
			tabelaExames.sortRowsByColumn( tabelaExames.getColunaOrdenada(), false, false );
			ScreenUtil.requisitarFoco( tabelaExames );

			ps.close();
		}
		catch( Exception ex ){
			ErrorLogger.mostraMensagem( this, ex.getMessage(), ex.getStackTrace() );
		}

		setAmpulheta( false );
	}
}
