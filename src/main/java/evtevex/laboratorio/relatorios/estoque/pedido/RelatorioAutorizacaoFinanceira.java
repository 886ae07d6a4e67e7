/*
 * Builds and previews a financial authorization report for one invoice. A filter with a search
 * button lets the user pick an entry invoice. Printing runs one SQL query over notafiscal and its
 * joined parties, users, payment form, cancellation reason and branch. geraModeloDados turns the
 * rows into a ModeloGridTable whose columns follow campos, converting a few codes through Tipos
 * and fetching due dates with a second statement. The layout XML is read from relatoriosistema by
 * the access-module code and handed, with the model and the note filter, to Gerador:
 * imprimirPressionado previews inside the screen's central panel, while gerarRelatorio previews
 * inside a new JDialog.
 */
package evtevex.laboratorio.relatorios.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.relatorio.Gerador;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Extends the standard report frame and registers itself as the print listener that the frame
 * notifies when printing.
 */
public class RelatorioAutorizacaoFinanceira extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Set to true by geraModeloDados when no note was chosen, after it has already warned the
	 * user; it is shared with imprimirPressionado so that only one warning appears.
	 */
	private boolean auxErro = false;

	/**
	 * Key of the note filter on the screen, and also the variable name under which the chosen note
	 * code is passed to Gerador.
	 */
	private static final String FILTRO_NOTA = "filtroNota";

	/**
	 * Party columns whose values come from the patient, entity or convention row, depending on
	 * which code the note carries; each is an alias in the SELECT built by geraModeloDados.
	 */
	private static final String[] camposCadastros = new String[] {

		"tipoLogradouroCadastro"
		, "codigoCadastro"
		, "fantasiaCadastro"
		, "razaoSocialCadastro"
		, "foneCadastro"
		, "enderecoCadastro"
		, "numeroEnderecoCadastro"
		, "faxCadastro"
		, "complementoCadastro"
		, "cepCadastro"
		, "nomeSocialPaciente"
		, "cnpjCpfCadastro"
		, "ieRgCadastro"
	};

	/**
	 * Branch columns from Constantes come first, followed by the note's own columns; this order
	 * carries into the model's column order.
	 */
	private static final String[] camposRelatorio = ArraysUtil.concatenar( Constantes.CAMPOS_FILIAL, new String[]{
		// Dados da nota
		"serieNotaFiscal"
		, "numeroNotaFiscal"
		, "tipoCadastroNotaFiscal"
		, "usuarioNotaFiscal"
		, "dataHoraNotaFiscal"
		, "dataEmissaoNotaFiscal"
		, "codigoInternoNotaFiscal"
		, "isEletronica"
		, "dataHoraImpressaoNotaFiscal"
		, "situacaoNotaFiscal"
		, "codigoFormaPgto"
		, "codigoCadastro"
		, "observacaoNotaFiscal"
		, "valorTotalNotaFiscal"
		, "subtotalNotaFiscal"
		, "baseCalculoImpostosNotaFiscal"
		, "descricaoFormaPgto"
		, "acumuladoImpostosNotaFiscal"
		// Cancelamento
		, "dataCancelamentoNotaFiscal"
		, "usuarioCancelamentoNotaFiscal"
		, "nomeUsuarioCancelamentoNotaFiscal"
		// Impressão
		, "dataImpressaoNotaFiscal"
		, "usuarioImpressaoNotaFiscal"
		, "nomeUsuarioImpressaoNotaFiscal"
		// Motivo Cancelamento
		, "descricaoMotivoCancelamento"
		, "codigoMotivoCancelamento"
		, "descricaoCancelamentoUsuario"
		// Vencimentos
		, "datasVencimentoNotaFiscal"
	});


	/**
	 * Full column list of the model and of the report configurator; the row loop reads each name
	 * from the result set by that alias, so adding a name here needs a matching alias in the
	 * query.
	 */
	protected static final String[] campos = ArraysUtil.concatenar( camposRelatorio, camposCadastros );

	/**
	 * Construtor da tela.
	 */
	public RelatorioAutorizacaoFinanceira() {
		montaBarraDescricao( "Relatório de autorização financeira"
				, "Impressão de autorização financeira"
				, "relatorios/rel_estoque_pedido_rel_autorizacao_financeira.jpg" );

		// Registers this object as the listener, so the base frame's print action reaches
		// imprimirPressionado.
		adicionaRelatorioListener( this );

		adicionaFiltroComPesquisa( FILTRO_NOTA, "Nota Fiscal:", 5, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				NotaFiscalService service = new NotaFiscalService();
				try {
					// Opens the entry-invoice search over the top-level window; a null or empty
					// table means nothing was picked, and the filter stays unchanged.
					Hashtable selecionados = service.pesquisaNotaEntradaVO( getTopLevelAncestor(), new NotaFiscalVO(), "Pesquisando Notas Fiscais de Entrada" );
					if ( selecionados != null && selecionados.size() > 0 ) {
						// The chosen row's nfi_codigo is loaded for the default branch, first as a
						// VO and then as a bean, and the filter is set to the bean's code only
						// when both lookups return an object.
						NotaFiscalVO notaVO = (NotaFiscalVO) service.getVO( Variaveis.filialPadrao, selecionados.get( "nfi_codigo" ).toString() );
						if ( notaVO != null ) {
							NotaFiscalBean notaBean = (NotaFiscalBean) service.get( Variaveis.filialPadrao, notaVO.getCodigo().toString() );
							if ( notaBean != null ) {
								setFiltroComPesquisa( FILTRO_NOTA, notaBean.getCodigo().toString() );
							}
						}
					}
				} catch ( Exception e1 ) {
					// A failure in the search or in either lookup is shown to the user and leaves
					// the filter as it was.
					ErrorLogger.mostraMensagem( RelatorioAutorizacaoFinanceira.this, e1.getMessage(), e1.getStackTrace(), "RelatorioAutorizacaoFinanceira:RelatorioAutorizacaoFinanceira" );
				}
			}
		}, 1 );

		// Both codes come from the static getters at the end of the class; the access code is also
		// the rel_codigo of the layout row.
		setModuloConfigurar( getModuloConfigurar() );
		setModuloAcesso( getModuloAcesso() );
		setCamposConfigurador( campos );
	}

	@Override
	public void imprimirPressionado() {
		// Cleared on each run so that a flag left over from an earlier run cannot hide this run's
		// no-data warning.
		auxErro = false;
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		// Two statements are needed: st runs the main query and then the layout lookup, while st2
		// runs the due-date query for each row while st's result set is still open, because under
		// JDBC a new query on the same Statement closes its open ResultSet.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		try {
			// An empty filter gives null with auxErro set; a non-numeric filter makes
			// Long.parseLong throw, which lands in the catch below.
			ModeloGridTable modelo = geraModeloDados( st, st2, Variaveis.filialPadrao, getFiltroComPesquisa( FILTRO_NOTA ) );

			if ( modelo != null && modelo.getRowCount() > 0 ) {
				StringBuilder buf = new StringBuilder();
				buf.delete( 0, buf.length() );
				buf.append( "select rel_xml from relatoriosistema where rel_codigo = " );
				buf.append( getModuloAcesso() );
				// Fetches this report's layout XML by its access code; when no row is found, the
				// button is re-enabled without a message.
				ResultSet rs = Conexao.executeQuery( st, buf.toString() );
				if ( rs.next() ) {
					// Aqui deve ser aberto o relatório rápido
					Gerador gerador = new Gerador( ParametrosLocais.getParametro( "impressoraRelatorio" ) );
					// The preview is embedded in the screen's central panel at half zoom.
					gerador.setPai( super.panelCentro );
					gerador.setPreVisualizar( true );
					gerador.setZoomPreVisualizar( 0.5f );
					// On close, the preview is removed from the panel and the print button is
					// turned back on; on the successful path this is where the button is
					// re-enabled.
					gerador.setAcaoFechar( new Runnable() { // Método que será
															// executado quando
															// o botão ao fechar
															// o pré
															// visualizador é
															// clicado
						public void run() {

							panelCentro.removeAll();
							panelCentro.repaint();

							// Habilita o botão
							habilitaBotaoImprimir( true );
						}
					} );
					Map<String, Object> var = new HashMap<String, Object>();
					var.put( FILTRO_NOTA, getFiltroComPesquisa( FILTRO_NOTA ) ); // Adiciona
																					// variável
																					// de
																					// filtro
																					// de
																					// nota.
					gerador.executar( rs.getString( "rel_xml" ), modelo, var );
					// Revalidates the central panel after the report runs, so its contents are
					// laid out again.
					super.panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir( true );
				}
			} else {
				// Example: with an empty filter, geraModeloDados has already warned and set
				// auxErro, so this second message is skipped, but the button is still re-enabled.
				if ( !auxErro ) {
					Funcoes.mensagem( this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE );
				}
				habilitaBotaoImprimir( true );
			}
		} catch ( Exception ex ) {
			ErrorLogger.mostraMensagem( this, ex.getMessage(), ex.getStackTrace() );
			habilitaBotaoImprimir( true );
		} finally {
			// Both statements are closed on every path, including after a handled error.
			Conexao.fecharStatement( st, st2 );
		}

		// Placed after the try statement, so the wait cursor is also restored when an exception
		// was caught.
		setCursor( Cursor.getDefaultCursor() );
	}

	/**
	 * Builds the same report for a given branch and note code without reading the screen's filter,
	 * and returns the JDialog that hosts the preview. It returns null when there is no layout row,
	 * when the code is empty, or on error. owner must be a Dialog or a Frame. The statements
	 * passed in are closed before returning, so the caller must not reuse them.
	 */
	public JDialog gerarRelatorio( Object owner, Statement st, Statement st2, String filial, String codigoNota ) {

		JDialog dialogo = null;
		try {
			// Gera os dados para o modelo
			ModeloGridTable modelo = geraModeloDados( st, st2, filial, codigoNota );

			// A null model comes only from an empty code; a model with zero rows still goes on to
			// the layout lookup and the preview.
			if ( modelo != null ) {
				StringBuilder buf = new StringBuilder();
				buf.delete( 0, buf.length() );
				buf.append( "select rel_xml from relatoriosistema where rel_codigo = " );
				buf.append( getModuloAcesso() );
				ResultSet rs = Conexao.executeQuery( st, buf.toString() );
				if ( rs.next() ) {
					// Aqui deve ser aberto o relatório rápido
					dialogo = new JDialog( ( owner instanceof Dialog ? (Dialog) owner : (Frame) owner ) );
					final Gerador gerador = new Gerador( ParametrosLocais.getParametro( "impressoraRelatorio" ) );
					gerador.setPai( dialogo );
					gerador.setPreVisualizar( true );
					gerador.setZoomPreVisualizar( 0.5f );
					gerador.setAcaoFechar( new Runnable() { // Método que será
															// executado quando
															// o botão ao fechar
															// o pré
															// visualizador é
															// clicado
						public void run() {
							gerador.getPai().setVisible( false );
						}
					} );
					Map<String, Object> var = new HashMap<String, Object>();
					var.put( FILTRO_NOTA, codigoNota ); // Adiciona variável de
														// filtro de nota.
					gerador.executar( rs.getString( "rel_xml" ), modelo, var );
				}

			} else {
				Funcoes.mensagem( (owner instanceof Dialog ? (Dialog) owner : (Frame) owner), "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE );
			}

		} catch ( Exception ex ) {
			ErrorLogger.mostraMensagem( (owner instanceof Dialog ? (Dialog) owner : (Frame) owner), ex.getMessage(), ex.getStackTrace() );
		} finally {
			// Closes the caller's statements on every path.
			Conexao.fecharStatement( st, st2 );
		}
		return dialogo;
	}

	/**
	 * Gera o modelo de dados para o relatório.
	 * @param st Statement principal.
	 * @param st2 Statement alternativo.
	 * @param filial Filial da nota.
	 * @param codigoNota Código da nota.
	 * @return Se não foi passada a nota, mostra mensagem e altera auxErro para true.
	 * @throws SQLException
	 */
	private ModeloGridTable geraModeloDados( Statement st, Statement st2, String filial, String codigoNota ) throws SQLException {
		// An empty code stops here: the warning is shown, the print button is re-enabled and
		// auxErro is set, and the null return makes both callers skip the preview.
		if ( Funcoes.textoVazio( codigoNota ) ) {
			Funcoes.mensagem( this, "Uma Nota Fiscal deve ser selecionada para o relatório.", JOptionPane.WARNING_MESSAGE );

			habilitaBotaoImprimir( true );
			auxErro = true;
			return null;
		}

		// The aliases in this SELECT must match the names in campos, because the row loop reads
		// each column by that name.
		StringBuilder buf = new StringBuilder();

		buf.append( "select a.ser_codigo 				as serieNotaFiscal " );
		buf.append( "	  ,a.nfi_numero 					as numeroNotaFiscal " );
		buf.append( "	  ,a.nfi_tipocadastro 		as tipoCadastroNotaFiscal " );
		buf.append( "	  ,a.usr_codigo 					as usuarioNotaFiscal " );
		buf.append( "	  ,a.nfi_datahora 				as dataHoraNotaFiscal " );
		buf.append( "	  ,a.nfi_dataemissao 			as dataEmissaoNotaFiscal " );
		buf.append( "	  ,a.nfi_datahoraimpressao 	as dataHoraImpressaoNotaFiscal " );
		buf.append( "	  ,a.nfi_situacao 					as situacaoNotaFiscal " );
		buf.append( "    ,a.nfi_codigo            	as codigoInternoNotaFiscal " );
		buf.append( "	  ,a.fpg_codigo 						as codigoFormaPgto " );
		buf.append( "    ,fpg.fpg_descricao       	as descricaoFormaPgto" );
		buf.append( "	  ,a.nfi_observacao 				as observacaoNotaFiscal " );
		buf.append( "	  ,a.nfi_subtotal    		 		as subtotalNotaFiscal " );
		buf.append( "	  ,a.nfi_valortotal 		   	as valorTotalNotaFiscal " );
		buf.append( "	  ,a.nfi_impostoacumulado  	   	as baseCalculoImpostosNotaFiscal " );
		buf.append( "	  ,a.nfi_descricaocancelamento 	as descricaoCancelamentoUsuario " );
		buf.append( "	  ,a.mov_codigo 			   	as codigoMotivoCancelamento " );
		buf.append( "	  ,mov.mov_descricao  		as descricaoMotivoCancelamento " );
		// Sum of six tax values; under SQL rules, a null in any one of them makes the whole sum
		// null.
		buf.append( "    ,nfi_irrfvalor + nfi_issvalor + nfi_pisvalor + nfi_csllvalor + nfi_cofinsvalor + nfi_inssvalor as acumuladoImpostosNotaFiscal " );
		// Party code chosen by note type: 'O' takes con_codigo, 'P' takes pac_codigo, and 'U',
		// 'F', 'C', 'R' and any other type take ent_codigo; for example, a note of type 'F'
		// reports its ent_codigo.
		buf.append( "    ,case when a.nfi_tipocadastro = '" ).append( "O" ).append( "' then a.con_codigo " );
		buf.append( "    			when a.nfi_tipocadastro = '" ).append( "P" ).append( "' then a.pac_codigo " );
		buf.append( "  	  		when a.nfi_tipocadastro = '" ).append( "U" ).append( "' then a.ent_codigo " );
		buf.append( "  		  	when a.nfi_tipocadastro = '" ).append( "F" ).append( "' then a.ent_codigo " );
		buf.append( "    			when a.nfi_tipocadastro = '" ).append( "C" ).append( "' then a.ent_codigo " );
		buf.append( "  	  		when a.nfi_tipocadastro = '" ).append( "R" ).append( "' then a.ent_codigo " );
		buf.append( "  		  	else a.ent_codigo " );
		buf.append( "	   end as codigoCadastro " );
		// The text fields of the party depend on which code is filled, not on the type: patient
		// first, then entity, then convention; for example, a note with a null pac_codigo and a
		// set ent_codigo shows ent_fantasia.
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_nome " );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_fantasia " );
		buf.append( "  		  	else con.con_fantasia " );
		buf.append( "	   end as fantasiaCadastro " );
		//nome social
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_nomesocial " );
		buf.append( "  		  	else con.con_fantasia " );
		buf.append( "	   end as nomeSocialPaciente " );
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_nome " );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_razaosocial " );
		buf.append( "  		  	else con.con_razao " );
		buf.append( "	   end as razaoSocialCadastro " );
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_fone " );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_fone " );
		buf.append( "  		  	else con.con_fone " );
		buf.append( "	   end as foneCadastro " );
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_endereco" );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_endereco " );
		buf.append( "  		  	else con.con_endereco " );
		buf.append( "	   end as enderecoCadastro " );
		// This case and the next have no else branch, so for a note with neither a patient nor an
		// entity these two columns are null.
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_numeroendereco" );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_numeroendereco " );
		buf.append( "	   end as numeroEnderecoCadastro " );
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_tipologradouroendereco" );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_tipologradouroendereco " );
		buf.append( "	   end as tipoLogradouroCadastro " );
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_fax " );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_fax " );
		buf.append( "  		  	else con.con_fax " );
		buf.append( "	   end as faxCadastro " );
		// For patients, the CNPJ is used over the CPF when both are set, and in the next case the
		// IE is used over the RG.
		buf.append( "    ,case when a.pac_codigo is not null then coalesce(pac.pac_cnpj, pac.pac_cpf) " );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_cpfcnpj " );
		buf.append( "  		  	else con.con_cnpjcpf " );
		buf.append( "	   end as cnpjCpfCadastro " );
		buf.append( "    ,case when a.pac_codigo is not null then coalesce(pac.pac_ie, pac.pac_rg) " );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_rgie " );
		buf.append( "  		  	else con.con_inscrest " );
		buf.append( "	   end as ieRgCadastro " );
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_complemento " );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_complemento " );
		buf.append( "  		  	else con.con_complemento " );
		buf.append( "	   end as complementoCadastro " );
		buf.append( "    ,case when a.pac_codigo is not null then pac.pac_cep " );
		buf.append( "  	  	 		when a.ent_codigo is not null then ent.ent_cep " );
		buf.append( "  		  	else con.con_cep " );
		buf.append( "	   end as cepCadastro " );
		buf.append( "    ,a.nfi_datahoracancelada 	as dataCancelamentoNotaFiscal " );
		buf.append( "    ,usrcancelamento.usr_codigo as usuarioCancelamentoNotaFiscal " );
		buf.append( "	  ,usrcancelamento.usr_nome 	as nomeUsuarioCancelamentoNotaFiscal " );
		buf.append( "    ,a.nfi_datahoraimpressao 		as dataImpressaoNotaFiscal " );
		buf.append( "	  ,usrimpressao.usr_codigo 		as usuarioImpressaoNotaFiscal " );
		buf.append( "    ,usrimpressao.usr_nome 			as nomeUsuarioImpressaoNotaFiscal " );
		// The loop never reads this column; it fills the cell from pegaVencimentoParcelas instead.
		buf.append( "    ,null 									as datasVencimentoNotaFiscal " );
		// True when the note has an RPS number; the loop reads it with getBoolean to qualify the
		// situation text.
		buf.append( "	  ,a.nfi_numerorps IS NOT NULL	as isEletronica, " );
		// The branch, city and district columns feed the branch fields; codigoFilial is also the
		// branch passed to the due-date lookup.
		buf.append( "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial," +
				"bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial " );
		// Every join is a left join, so a note with no matching party, user, reason or branch row
		// is still returned, with nulls in those columns.
		buf.append( "  from notafiscal a " );
		buf.append( "  left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo " );
		buf.append( "  left join series s on a.fil_codigo = s.fil_codigo and a.ser_codigo = s.ser_codigo " );
		buf.append( "  left join formapagto fpg on a.fpg_codigo = fpg.fpg_codigo and a.fil_codigo = fpg.fil_codigo " );
		buf.append( "  left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo " );
		buf.append( "  left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo " );
		buf.append( "  left join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo " );
		buf.append( "  left join usuario usrcancelamento on a.usr_codcancelada = usrcancelamento.usr_codigo " );
		buf.append( "  left join usuario usrimpressao on a.usr_codimpressao = usrimpressao.usr_codigo " );
		buf.append( "  left join motivoscancelamentos mov on a.fil_codigo = mov.fil_codigo and a.mov_codigo = mov.mov_codigo " );
		buf.append( "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
				"left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo " );
		// Branch and note code together select the note.
		buf.append( " where a.fil_codigo = " ).append( filial );
		// O código da nota é numérico; convertê-lo impede texto arbitrário no SQL
		buf.append( "   and a.nfi_codigo = " ).append( Long.parseLong( codigoNota.trim() ) );

		ResultSet rs = Conexao.executeQuery( st, buf.toString() );

		// The model's columns are campos, in that order.
		ModeloGridTable modelo = new ModeloGridTable( campos );
		if ( rs.next() ) {
			do {
				// Each row gets one cell per entry of campos, placed at the position that
				// findColumn gives for that name.
				Object[] o = new Object[campos.length];

				for ( int i = 0; i < campos.length; i++ ) {
					// Descricao do tipo de cadastro
					if ( campos[i].equals( "tipoCadastroNotaFiscal" ) ) {
						// The stored type code is replaced by its description from Tipos.
						o[modelo.findColumn( campos[i] )] = Tipos.tipoCadastro( rs.getString( campos[i] ) );

						// Descrição do tipo do logradouro do cliente
					} else if ( campos[i].equalsIgnoreCase( "tipoLogradouroCadastro" ) ) {
						// Matched ignoring case, unlike the other names in this chain.
						o[modelo.findColumn( campos[i] )] = Tipos.tipoLogradouroDescricao( rs.getString( campos[i] ) );

						// Situação da nota fiscal
					} else if ( campos[i].equals( "situacaoNotaFiscal" ) ) {
						// The situation text depends on both the stored code and whether the note
						// is electronic.
						o[modelo.findColumn( campos[i] )] = Tipos.tipoSituacaoNotaFiscal( rs.getString( campos[i] ), rs.getBoolean( "isEletronica" ) );

						// Datas de vencimento
					} else if ( campos[i].equals( "datasVencimentoNotaFiscal" ) ) {
						// Due dates come from a second query on st2, using the row's branch and
						// internal note code; a new NotaFiscalService is created for each row.
						o[modelo.findColumn( campos[i] )] = new NotaFiscalService().pegaVencimentoParcelas( st2, rs.getInt( "codigoFilial" ), rs.getInt( "codigoInternoNotaFiscal" ) );

					} else {
						// Any other column is copied as is by its alias; a name with no matching
						// alias makes getObject throw SQLException, which this method passes on to
						// its caller.
						o[modelo.findColumn( campos[i] )] = rs.getObject( campos[i] );
					}
				}

				modelo.addLine( o );
			}
			while ( rs.next() );
		}
		// When the note is not found, this returns an empty model rather than null;
		// imprimirPressionado treats zero rows as no data.
		return modelo;
	}

	/**
	 * Parses the fixed code text; Long.parseLong drops the leading zero, giving 800900400, which
	 * serves both as the rel_codigo of the layout row and as the screen's access module.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong( "0800900400" );
	}

	/**
	 * Parses the configurator module code the same way, giving 800900401.
	 */
	public static long getModuloConfigurar() {
		return Long.parseLong( "0800900401" );
	}
}
