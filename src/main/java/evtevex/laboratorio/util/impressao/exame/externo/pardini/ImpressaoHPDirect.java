/*
 * Builds label data for external-lab exams and prints it. getDadosGrupoExamesHPDirect groups the
 * exams, obtains or reuses a label code per group, fills a one-row ModeloGridTable in the field
 * order of Impressao.CAMPOS_ETIQUETA_HP_DIRECT, and writes the code through HPDirectDao.
 * imprimirEtiquetasHPDirect then prints each group: tipo "C" goes to Gerador, and tipo "T" goes to
 * ImpressaoTermica, whose byte output is collected in the RetornoImpressaoEtiquetas. The label
 * codes are therefore written to the database before anything is printed.
 */
package evtevex.laboratorio.util.impressao.exame.externo.pardini;

import evtevex.comum.Conexao;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ArrayListAgrupadorDados;
import evtevex.laboratorio.util.impressao.exame.DadosGrupoExame;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;

import java.math.RoundingMode;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImpressaoHPDirect {
	
	/**
	 * One DAO instance, created in the constructor and reused for every group.
	 */
	private final HPDirectDao dao;
	
	public ImpressaoHPDirect() {
		dao = new HPDirectDao();
	}

	/**
	 * Returns the same retorno object it receives, possibly with its external-lab label map
	 * replaced. Groups whose tipoImpressao is neither "C" nor "T" are built and persisted but not
	 * printed.
	 */
	public RetornoImpressaoEtiquetas imprimirEtiquetasHPDirect( String codigoFilial, String codigoRequisicao, ListaExameMaterial<ExameMaterial> listaExamesHPDirect, String impressora, int tipoEtiqueta, boolean isColetaWeb, Statement st,
			RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, int casasPrecoExame, RoundingMode arredondamentoPrecoExame ) throws SQLException {
		// O método getDadosGrupoExamesHPDirect irá gravar o código da etiqueta HP Direct nos exames, através do método gravaEtiquetaHPDirectExameRequisicao, da classe HPDirectDao
		final ArrayList<DadosGrupoExame> listaDadosGrupoExame = getDadosGrupoExamesHPDirect( codigoFilial, codigoRequisicao, listaExamesHPDirect, tipoEtiqueta );

		for( DadosGrupoExame dadosGrupoExame : listaDadosGrupoExame ) {
			if( dadosGrupoExame.getTipoImpressao().equalsIgnoreCase( "C" ) ) {
				final Gerador gerador = new Gerador( casasPrecoExame, arredondamentoPrecoExame );
				gerador.setImpressora( Impressao.comparaNomeImpressoraReduzido( impressora ) );
				// With Gerador, copies are set once from the group's label count.
				gerador.setCopias( dadosGrupoExame.getQtdeEtiquetas() );
				gerador.executar( dadosGrupoExame.getLayoutEtiqueta(), dadosGrupoExame.getModelo() );
			} else if( dadosGrupoExame.getTipoImpressao().equalsIgnoreCase( "T" ) ) {
				ImpressaoTermica termica = new ImpressaoTermica( Impressao.comparaNomeImpressoraReduzido( impressora ), isColetaWeb );
				termica.setDados( dadosGrupoExame.getModelo() );
				List<byte[]> etqs = new ArrayList<>();
				// With thermal printing there is one imprimirDireto call per label instead of a
				// copy count, and each call adds one byte array.
				for (int i = 0 ; i < dadosGrupoExame.getQtdeEtiquetas() ; i++) {
					etqs.add(
							termica.imprimirDireto( termica.gerarEtiquetas( dadosGrupoExame.getLayoutEtiqueta() ), true, st, isColetaWeb, arquivar, anular)
					);
				}
				// The map is copied before it changes. New labels go ahead of those already under
				// the key: a previous [a] plus this group's [b, c] gives [b, c, a].
				Map<String, List<byte[]>> etiquetasLab = retorno.getEtiquetasLabExterno() == null
						? new HashMap<String, List<byte[]>>() : new HashMap<String, List<byte[]>>( retorno.getEtiquetasLabExterno() );
				List<byte[]> etq = etiquetasLab.getOrDefault( "hpardini", new ArrayList<byte[]>() );
				etqs.addAll( etq );
				etiquetasLab .put( "hpardini", etqs);
				retorno.setEtiquetasLabExterno( etiquetasLab ); 
			}
		}
		return retorno;
	}

	
	
	/**
	 * Each group in the result corresponds to one grouping key. The loop persists the label of
	 * each group as it goes, so if a later group throws, earlier groups remain written.
	 */
	private ArrayList<DadosGrupoExame> getDadosGrupoExamesHPDirect( String codigoFilial, String codigoRequisicao, ListaExameMaterial<ExameMaterial> listaExamesHPDirect, int tipoEtiqueta ) throws SQLException
	{
		final HashMap<String, ArrayList<ExameMaterial>> mapaExamesGrupo = new HashMap<>();

		for( ExameMaterial exameMaterial : listaExamesHPDirect )
		{
			// The stored label takes priority over the group name. The key adds the external lab
			// code: group BIO with lab 12 gives BIO_12, so the same group at two labs yields two
			// labels.
			String grupo = Funcoes.textoVazio(exameMaterial.getEtiquetaArmazenada() ) ? exameMaterial.getGrupo() : exameMaterial.getEtiquetaArmazenada();

			final String grupoAux = grupo + "_" + exameMaterial.getCodigoLaboratorioExterno();

			if( mapaExamesGrupo.containsKey( grupoAux ) )
			{
				final ArrayList<ExameMaterial> aux = mapaExamesGrupo.get( grupoAux );
				aux.add( exameMaterial );
			}
			else
			{
				final ArrayList<ExameMaterial> aux = new ArrayList<ExameMaterial>();
				aux.add( exameMaterial );
				mapaExamesGrupo.put( grupoAux, aux );
			}
		}

		final ArrayList<DadosGrupoExame> listaDadosGrupoExame = new ArrayList<DadosGrupoExame>();
		String etiquetaHPDirect;

		// HashMap key order is not defined, so groups are not built or printed in input order.
		for( String grupoAux : mapaExamesGrupo.keySet() )
		{
			final ModeloGridTable modelo = new ModeloGridTable( Impressao.CAMPOS_ETIQUETA_HP_DIRECT );
			final Object[] linha = new Object[ Impressao.CAMPOS_ETIQUETA_HP_DIRECT.length ];
			final ArrayList<ExameMaterial> examesGrupo = mapaExamesGrupo.get( grupoAux );
			// The first exam of the group supplies every shared field: label reuse, protocol,
			// material, preservative, layout, print type and group name.
			final ExameMaterial exameMaterialAux = examesGrupo.get( 0 );
			etiquetaHPDirect = null;

			// Caso a etiqueta tenha sido gerada anteriormente, reaproveita o código armazenado
			if( !Funcoes.textoVazio( exameMaterialAux.getEtiquetaArmazenada() ) ) {
				etiquetaHPDirect = exameMaterialAux.getEtiquetaArmazenada();
			} else {
				// Gera o código da etiqueta
				final Statement st = Conexao.getStatement();
				String sequencial = null;

				try
				{
					sequencial = DBUtil.getSequencia( st, "labexterno_" + codigoFilial + "_" + exameMaterialAux.getCodigoLaboratorioExterno() );
				}
				catch( SQLException e )
				{
					throw new SQLException( "Não foi possível obter o sequencial da etiqueta HP Direct. Filial = " + codigoFilial + ", lab. externo = " + exameMaterialAux.getCodigoLaboratorioExterno() + ".\n" + e.getMessage() );
				}
				finally
				{
					Conexao.fecharStatement( st );
				}

				// The code is "9", then the protocol code through preencheZero with width 5, then
				// the sequence through preencheZero with width 6.
				etiquetaHPDirect = "9" + Funcoes.preencheZero( exameMaterialAux.getCodigoProtocolo(), 5 ) + Funcoes.preencheZero( sequencial, 6 );
			}

			// These accumulators collect the group's values, and their toString output becomes the
			// text of the list fields on the label.
			final ArrayListAgrupadorDados codigosExamesHPardini = new ArrayListAgrupadorDados();
			final ArrayListAgrupadorDados codigosExames = new ArrayListAgrupadorDados();
			final ArrayListAgrupadorDados codigosMateriais = new ArrayListAgrupadorDados();
			final ArrayListAgrupadorDados codigosRecipientes = new ArrayListAgrupadorDados();
			final ArrayListAgrupadorDados descricoesExames = new ArrayListAgrupadorDados();
			final ArrayListAgrupadorDados descricoesMateriais = new ArrayListAgrupadorDados();
			final ArrayListAgrupadorDados descricoesRecipientes = new ArrayListAgrupadorDados();

			for( ExameMaterial aux : examesGrupo )
			{
				codigosExamesHPardini.add( aux.getCodigoExamePardini() );
				codigosExames.add( aux.getCodigoExame() );
				codigosMateriais.add( aux.getCodigoMaterial() );
				descricoesExames.add( aux.getDescricaoExame() );
				descricoesMateriais.add( aux.getDescricaoMaterial() );

				// An exam can hold several tubes. Each tube adds its code and a description, with
				// one query per tube, so the tube lists can be longer than the exam lists.
				final Array auxR = aux.getRecipiente();
				final Object[] auxInt = (Object[]) auxR.getArray();
				for(Object a: auxInt){
					codigosRecipientes.add( a.toString() );
					descricoesRecipientes.add( getDescricaoRecipiente( codigoFilial,  a.toString() ) );
				} 
			}




			// Each entry in CAMPOS_ETIQUETA_HP_DIRECT is matched case-insensitively, and unmatched
			// names stay null. pedidoHPardini and codigoEtiquetaHPardini both receive the label
			// code, and pedidoConveniado repeats the requisition.
			for( int i = 0; i < Impressao.CAMPOS_ETIQUETA_HP_DIRECT.length; i++ )
			{
				String campo = Impressao.CAMPOS_ETIQUETA_HP_DIRECT[i];

				if( campo.equalsIgnoreCase( "codigoFilial" ) ) {
					linha[i] = codigoFilial;
				} else if( campo.equalsIgnoreCase( "codigoRequisicao" ) ) {
					linha[i] = codigoRequisicao;
				} else if( campo.equalsIgnoreCase( "nomePaciente" ) ) {
					linha[i] = listaExamesHPDirect.getNomePaciente();
				} else if( campo.equalsIgnoreCase( "pedidoHPardini" ) ) {
					linha[i] = etiquetaHPDirect;
				} else if( campo.equalsIgnoreCase( "codigoConveniadoHPardini" ) ) {
					linha[i] = exameMaterialAux.getCodigoProtocolo();
				} else if( campo.equalsIgnoreCase( "pedidoConveniado" ) ) {
					linha[i] = codigoRequisicao;
				} else if( campo.equalsIgnoreCase( "materialBiologico" ) ) {
					linha[i] = exameMaterialAux.getMaterialBiologico();
				} else if( campo.equalsIgnoreCase( "conservante" ) ) {
					linha[i] = exameMaterialAux.getConservante();
				} else if( campo.equalsIgnoreCase( "codigoExameHPardini" ) ) {
					linha[i] = codigosExamesHPardini.toString();
				} else if( campo.equalsIgnoreCase( "codigoEtiquetaHPardini" ) ) {
					linha[i] = etiquetaHPDirect;
				} else if( campo.equalsIgnoreCase( "codigoExame" ) ) {
					linha[i] = codigosExames.toString();
				} else if( campo.equalsIgnoreCase( "descricaoExame" ) ) {
					linha[i] = descricoesExames.toString();
				} else if( campo.equalsIgnoreCase( "codigoMaterial" ) ) {
					linha[i] = codigosMateriais.toString();
				} else if( campo.equalsIgnoreCase( "descricaoMaterial" ) ) {
					linha[i] = descricoesMateriais.toString();
				} else if( campo.equalsIgnoreCase( "codigoConvenio" ) ) {
					linha[i] = listaExamesHPDirect.getCodigoConvenio();
				} else if( campo.equalsIgnoreCase( "fantasiaConvenio" ) ) {
					linha[i] = listaExamesHPDirect.getFantasiaConvenio();
				} else if( campo.equalsIgnoreCase( "codigoPaciente" ) ) {
					linha[i] = listaExamesHPDirect.getCodigoPaciente();
				} else if( campo.equalsIgnoreCase( "codigoRecipiente" ) ) {
					linha[i] = codigosRecipientes.toString();
				} else if( campo.equalsIgnoreCase( "descricaoRecipiente" ) ) {
					linha[i] = descricoesRecipientes.toString();
				}




			}

			modelo.addLine( linha );

			// Named after the first exam's group even when the key came from a stored label.
			final DadosGrupoExame dadosGrupoExame = new DadosGrupoExame( exameMaterialAux.getGrupo() );
			dadosGrupoExame.setModelo( modelo );
			dadosGrupoExame.setLayoutEtiqueta( exameMaterialAux.getXMLLayout() );
			dadosGrupoExame.setTipoImpressao( exameMaterialAux.getTipoImpressao() );

			// Takes the largest count in the group, with a minimum of 1: counts 0, 3, 2 give 3,
			// and all zeros give 1.
			int qtdeEtiquetas = 1;

			for( ExameMaterial aux : examesGrupo )
			{
				if( qtdeEtiquetas < aux.getQtdeEtiquetas() )
				{
					qtdeEtiquetas = aux.getQtdeEtiquetas();
				}
			}

			dadosGrupoExame.setQtdeEtiquetas( qtdeEtiquetas );
			listaDadosGrupoExame.add( dadosGrupoExame );

			// Grava o código apoiado na examerequisicao e nos recipientes
			dao.gravaEtiquetaHPDirectExameRequisicao( codigoFilial, codigoRequisicao, examesGrupo, etiquetaHPDirect, tipoEtiqueta );
		}

		return listaDadosGrupoExame;
	}
	
	/**
	 * Returns the first column of the first row. It returns "" when there is no row or on any
	 * exception, which is reported through ErrorLogger rather than thrown.
	 */
	private static String getDescricaoRecipiente(String filial , String recipiente) {
		Statement st = Conexao.getStatement();
		String retorno = "";
		try
		{
			ResultSet rs = Conexao.executeQuery( st, "select rec_descricao from recipientes where fil_codigo = " + filial + " and rec_codigo = " + recipiente  );
			if( rs.next() ) {
				retorno = rs.getString( 1 );
			}
		}catch (Exception e) {
			ErrorLogger.mostraMensagem( null, "Não foi possível buscar os recipientes para o tubo do HP Direct", e.getStackTrace() );
		} finally {
			Conexao.fecharStatement( st );
		}
		
		return retorno;
	}
	
}
