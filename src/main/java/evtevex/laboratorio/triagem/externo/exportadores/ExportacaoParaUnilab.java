/*
 * Exports a batch of requisitions to an external lab in the Unilab XML layout. exportarExames
 * first generates labels from clones of the requisitions, then gerarXML writes the batch into the
 * shared xml builder: a header, one pedido per grouped requisition from criarPedido, and one exame
 * element per exam from gravarDadosExame. Outside web collection the XML is zipped to a
 * user-chosen file by gerarArquivo; in web collection it is returned inside the
 * RetornoImpressaoEtiquetas instead. If export fails on a first send, the batch is removed again.
 * The class also computes the next batch code, formats patient ages as "NA NM ND" and prints or
 * renders the batch report.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.unilab.ExameUnilab;
import evtevex.laboratorio.util.parsers.unilab.ServiceImportacaoUnilab;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Implements Exportador on top of IntegracaoLabExterno, whose helpers criarEtiquetas, removerLote
 * and agruparMutiguia are called here.
 */
public class ExportacaoParaUnilab extends IntegracaoLabExterno implements Exportador {

    /**
     * Single XML builder shared by gerarXML, criarPedido and gravarDadosExame, which all append to
     * it in sequence; exportarExames reads the finished text from it after gerarXML returns.
     */
    private XMLStringBuilder xml = new XMLStringBuilder(false);
    /**
     * Used by criarPedido to look up the doctor's sex for the medico element.
     */
    private ServiceImportacaoUnilab siu = new ServiceImportacaoUnilab();

    @Override
    public String getTagCodigo() {
        // The same "convenio" key is read from the lab configuration string by exportarExames and
        // gerarXML.
        return "convenio";
    }

	@SuppressWarnings("unchecked")
	@Override
	public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno,
			boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface,
			Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface,
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
			boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
			String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca,
			final Callable<Boolean> arquivar, Callable<Boolean> anular, final LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao,
			Statement stEstorno) {

		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<Registro> lista = new ArrayList<Registro>();

		//Clona as requisicoes para evitar problema de escrita
		for (Registro requisicao : requisicoes) {
			lista.add(requisicao.clone());
		}

        try {
            // Label creation works on the cloned list, while the XML below is built from the
            // original requisicoes.
            criarEtiquetas(isColetaWeb, lista, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                    digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario
                    , arquivar);
        } catch (Exception e1) {
            // A label failure is only reported; the XML export below still runs.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível gerar etiquetas.\n",e1.getStackTrace());
        }

        try {
			for (Registro registro : requisicoes) {
				ArrayList<Registro> listaExames = (ArrayList<Registro>)registro.getValor("listaexames");
                ArrayList<String> listExa = new ArrayList<>();
                int[] arrayMat = new int[listaExames.size()];
				for (Registro exa : listaExames) {
					listExa.add(exa.getString("exa_codigo"));
					arrayMat[listExa.size()-1] = exa.getInt("mco_codigo");
				}
				Arrays.copyOf(listExa.toArray(), listExa.toArray().length, String[].class);
			}

			//Nome do arquivo: E + convenio + numero do lote que o Evtevex gerou + data e hora
				String convenio = StringUtil.getValor(configuracaoLabExterno, "convenio");
            // Built from the padded convenio and batch number plus a timestamp; the same stem
            // names the .u2u file and is written into the XML as nomearquivo.
            String arquivoNome = geraNomeArquivoLote(numeroLote, convenio);
            gerarXML(numeroLote, configuracaoLabExterno, requisicoes, arquivoNome, st, agruparGuiasInterface, digitosTuboFilial,
                    digitosTuboRequisicao, digitosTuboTubo);
			if (!isColetaWeb) {
                // Desktop path: the user picks where to save the zipped XML; the chooser's result
                // is not checked here.
                gerarArquivo(this.xml.getXML(), new File(arquivoNome + ".u2u"), reenvio, "Arquivo de exportação Unilab (*.u2u)");
			} else {
				// Web collection path: no file is written, and the caller gets the name, the XML
				// text and the "u2u" extension to handle itself.
				retorno.setNomeArquivoLote(arquivoNome);
                retorno.setXmlLote(xml.getXML());
				retorno.setExtensaoArquivo("u2u");
			}
			// Set to true on both paths once the XML has been built without an exception.
			retorno.setImprimiu(true);
			return retorno;
		} catch (Exception ex) {
			try {
				// On a resend the batch already existed before this call, so it is kept; only a
				// first send is rolled back with removerLote, using the cloned list.
				if (!reenvio) {
					removerLote(codLabExterno, lista, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);			
				}
			} catch (Exception e) {
				// A failure during removal is only printed, so the user still gets the original
				// error message below.
				e.printStackTrace();
			}
			// Exceptions without a message produce no dialog, only the false result.
			if (ex.getMessage() != null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), ex.getMessage(), Funcoes.MENSAGEM_AVISO);
			}
			retorno.setImprimiu(false);
			return retorno;
		}
	}

	@Override
	public JFileChooser gerarArquivo(String xml, File file, boolean reenvio, String descricaoFilter) {
		// The hint text is passed only on a first send; on a resend the chooser gets null instead.
		JFileChooser chooser = ComponenteFactory.novoJFileChooser(
				null,
				Variaveis.ultimoDiretorioDialogo != null ? Variaveis.ultimoDiretorioDialogo.getAbsolutePath() : null,
				reenvio ? null :
					"Lote já foi criado se necessitar gerar o arquivo utilize a opção de reenvio de lote!");
		// Removing the accept-all filter leaves only the .u2u filter set below.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setSelectedFile(file);
		chooser.setFileFilter(ComponenteFactory.novoFileFilter(descricaoFilter, "u2u"));
		// With empty XML no dialog is shown and nothing is written, but the chooser is still
		// returned.
		if (!Funcoes.textoVazio(xml)) {
			int option = -1;
			option = chooser.showOpenDialog(null);
			boolean continuar = option == JFileChooser.APPROVE_OPTION;
			if (continuar) {
				try {
					// The XML goes through StringUtil.criarArquivo under the stem name and is
					// compacted into a zip at the chosen path, with the entry named stem + ".xml".
					StringUtil.compactarParaZip(chooser.getSelectedFile().getPath(),
							StringUtil.criarArquivo(tirarExtensao(file), xml),
							(tirarExtensao(file) + ".xml"));
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				}
			}
		}
		return chooser;
	}

	private String tirarExtensao(File file) {
		// Cuts at the first dot anywhere in the path string, so for
		// "E0012000000345_<timestamp>.u2u" it returns the name before ".u2u".
		return file.toString().substring(0,file.toString().indexOf("."));
	}

	/**
	 * Example: convenio "12" and batch "345" give "E0012000000345_" followed by the yyyyMMdd_HHmm
	 * timestamp, since the parts are zero-padded to 4 and 9 digits.
	 */
	private String geraNomeArquivoLote(String numeroLote, String convenio) {
		String dataArq = Funcoes.formataData("yyyyMMdd_HHmm", new Date());
		StringBuilder nomeArq = new StringBuilder();
		@SuppressWarnings("unused")
		String arquivoNome = "E" + convenio + numeroLote + dataArq;
		nomeArq.append("E");
		nomeArq.append(Funcoes.preencheZero(convenio, 4));
		nomeArq.append(Funcoes.preencheZero(numeroLote, 9));
		nomeArq.append("_");
		nomeArq.append(dataArq);
		return nomeArq.toString();
	}

	private void gerarXML(String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes, String nomeArquivo, Statement st,
            boolean agruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo)
			throws XMLStringBuilderException, ParseException, SQLException {
		String convenio = StringUtil.getValor(configuracaoLabExterno, "convenio");
		// Read from the lab configuration and passed through to each pedido and exame.
		int postoColeta = StringUtil.getInt(configuracaoLabExterno, "postoColeta");
		// The XML is declared as ISO-8859-1, so the text written into it must fit that encoding
		// when saved.
		xml.escreveHeader("1.0", "ISO-8859-1");
		xml.abrir("loteenvio");
		xml.escrever("versao", "1");
		String codigoConvenio = StringUtil.getValor(configuracaoLabExterno, "convenio");
		xml.escrever("convenio", Funcoes.textoVazio(convenio)?codigoConvenio:convenio);
		xml.escrever("datageracaolote", Funcoes.formataData("dd/MM/yyyy HH:mm:kk", new Date()));
		xml.escrever("datageracaoarquivo", Funcoes.formataData("dd/MM/yyyy HH:mm:kk", new Date()));
		xml.escrever("nomearquivo", nomeArquivo);
		xml.abrir("pedidos");

		// Requisitions are grouped by agruparMutiguia before writing, so one pedido element is
		// written per grouped requisition rather than per input row.
		List<Registro> requisicoesPais = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);

		for (Registro req : requisicoesPais) {
			criarPedido(req, convenio, numeroLote, postoColeta, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo);
		}

		xml.fechar("pedidos");
		xml.fechar("loteenvio");
	}

	private void criarPedido(Registro req, String codigoConvenio, String numeroLote, int postoColeta,
            int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo) throws XMLStringBuilderException,
			ParseException, SQLException {
		XMLStringBuilder xml = this.xml;
		ServiceImportacaoUnilab siu = this.siu;
		xml.abrir("pedido");
		// The order code is the padded filial followed by the padded requisition number, for
		// example widths 2 and 6 turning filial "1" and requisition "250" into "01000250".
		xml.escrever("codigo", new StringBuilder().append(Funcoes.preencheZero(req.getString("fil_codigo"), digitosTuboFilial))
                .append(Funcoes.preencheZero(req.getString("req_codigo"), digitosTuboRequisicao)).toString());
		xml.abrir("paciente");
		xml.escrever("codigo", req.getString("pac_codigo"));
		xml.escrever("nome", StringUtil.preencheCData(req.getString("pac_nome").trim(), true));
		xml.escrever("sexo", req.getString("pac_sexo"));
		xml.escrever("lactante", "N");
		xml.escrever("histerectomizada", "N");
		// Without a birth date the stored req_idade is sent under a tag chosen by req_anomes; with
		// one, the age is computed up to today as "NA NM ND".
		if (req.nulo("pac_datanasc")) {
			xml.escrever(getTagIdadePaciente(req), req.getString("req_idade"));
		} else {
			xml.escrever("idade", getIdadePorExtenso(
					Funcoes.formataData("dd/MM/yyyy", req.getDate("pac_datanasc")),
					Funcoes.formataData("dd/MM/yyyy", new Date())));
		}
		// Weight and height are written only when the column exists and is positive, with 1 and 2
		// decimals respectively.
		if (req.possuiCampo("req_peso") && req.getDouble("req_peso") > 0) {
			xml.escrever("peso", Funcoes.formataDecimal(req.getDouble("req_peso"), 1));
		}

		if (req.possuiCampo("req_altura") && req.getDouble("req_altura") > 0) {
			xml.escrever("altura", Funcoes.formataDecimal(req.getDouble("req_altura"), 2));
		}
		
		// The last-menstruation date is sent only for female patients who have one recorded.
		if (req.getString("pac_sexo").equalsIgnoreCase("F") && req.getDate("req_dum") != null) {
			xml.escrever("dum", Funcoes.formataData(req.getDate("req_dum")));
		}
		xml.fechar("paciente");

		xml.abrir("medico");
		// The CRM number is used both as the doctor code and as the council number.
		xml.escrever("codigo", req.getString("med_crm"));
		xml.escrever("conselho", req.getString("med_conselho"));
		xml.escrever("nome", req.getString("med_nome"));
		xml.escrever("numeronoconselho", req.getString("med_crm"));
		xml.escrever("sexo", siu.pegaSexoMedico(req.getString("fil_codigo"), req.getString("med_crm"), req.getString("med_uf"), req.getString("med_conselho")));

		xml.fechar("medico");
		// An observation, when present, is written after medico and before exames.
		if (!Funcoes.textoVazio(req.getString("req_obs"))) {
			xml.escrever("observacao", req.getString("req_obs"));
		}

		@SuppressWarnings("unchecked")
		List<Registro> listaExames = (List<Registro>) req.getValor("listaexames");
		Map<ExameMaterialUnilab, Integer> exaUnilab = null;
		String key;

		// Tracks exams already written for this order so that duplicates are skipped.
		ArrayList<String> listaExamesAdicionados = new ArrayList<String>();

		xml.abrir("exames");
		int sequencia = 1;
		for (Registro exa : listaExames) {
			// Parent keys join exam and material codes with no separator, while child keys below
			// use "|", so parents are matched only against earlier parents and children only
			// against earlier children.
			key = exa.getString("exa_codigo")+exa.getString("mco_codigo");

			if(listaExamesAdicionados.contains(key)){
				continue;
			}

			@SuppressWarnings("unchecked")
			List<Registro> listaExamesDesmembrados = (List<Registro>) exa.getValor("listaexames");

			// An exam that holds its own listaexames is written as its individual parts; all parts
			// of one parent share the same sequence number.
			if(listaExamesDesmembrados!=null && listaExamesDesmembrados.size()>0){
				// Must run before gravarDadosExame, which reads the codigoExame, codigoMaterial
				// and nomematerialbiologico values this call stores on each record.
				exaUnilab = carregarExamesUnilab(listaExamesDesmembrados);
				for (Registro desm : listaExamesDesmembrados) {
					key = desm.getString("exa_codigo")+"|"+desm.getString("mco_codigo");
					if(listaExamesAdicionados.contains(key)){
						continue;
					}
					gravarDadosExame(desm, exaUnilab, req, codigoConvenio, numeroLote, postoColeta, sequencia, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo);
					listaExamesAdicionados.add(key);
				}
			} else {
				// Loads Unilab codes for the whole exam list again each time, so the current exam
				// gets its codigoExame before being written.
				exaUnilab = carregarExamesUnilab(listaExames);
				gravarDadosExame(exa, exaUnilab, req, codigoConvenio, numeroLote, postoColeta, sequencia, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo);
				listaExamesAdicionados.add(key);
			}
			// Advances once per parent exam that was not skipped, whether or not it was broken
			// into parts.
			sequencia++;
		}
		xml.fechar("exames");
		xml.fechar("pedido");
	}

	private void gravarDadosExame(Registro exa, Map<ExameMaterialUnilab, Integer> exaMaricondi, Registro req, String convenio, String numeroLote,
            int postoColeta, int sequencia, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo) throws XMLStringBuilderException, ParseException, SQLException {
		XMLStringBuilder xml = this.xml;
		xml.abrir("exame");
		// Built from the Unilab codes stored by carregarExamesUnilab; its exame field supplies the
		// mnemonic below.
		ExameMaterialUnilab exaMat = new ExameMaterialUnilab(exa.getString("codigoExame"),
				exa.getString("codigoMaterial"));
		// idapoiado carries exam code and material code joined by "|", the same format as the
		// child dedup key in criarPedido.
		xml.escrever("idapoiado", new StringBuilder().append(exa.getString("exa_codigo")).append("|")
                .append(exa.getString("mco_codigo")).toString());
		xml.escrever("numeroamostra", geraNumeroAmostraEvtevex(req.getString("fil_codigo"),
				req.getString("req_codigo"), (java.sql.Array) exa.getValor("rec_kodigo"), digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo));
		xml.escrever("mnemonico", exaMat.exame);
		xml.escrever("nomematerialbiologico", exa.getString("nomematerialbiologico"));
		// Collection date and time come from the exam's material date, formatted down to the
		// minute.
		xml.escrever("datahoracoleta", Funcoes.formataData("dd/MM/yyyy HH:mm", exa.getDate("exr_datamaterial")));
		xml.escrever("urgente", exa.getBoolean("exr_urgente") ? "S" : "N");
		xml.fechar("exame");
	}

	/**
	 * The sample number is filial and requisition, zero-padded to their digit counts, plus the
	 * first container code when there is one. Example: widths 2, 6 and 2 with filial "1",
	 * requisition "250" and containers {"3","7"} give "0100025003".
	 */
	private String geraNumeroAmostraEvtevex(String filial, String requisicao,
            java.sql.Array recipientes, int digitosTuboFilial,
            int digitosTuboRequisicao, int digitosTuboTubo) throws SQLException {
        // monta o numero da amostra com a filial, o numero da requisicao e o primeiro recipiente
        StringBuilder numeroAmostra = new StringBuilder();
        numeroAmostra.append(Funcoes.preencheZero(filial, digitosTuboFilial));
        numeroAmostra.append(Funcoes.preencheZero(requisicao, digitosTuboRequisicao));

        String valores[];

        if (recipientes != null) {
            // The SQL array must hold text values, since its Java array is cast to String[].
            valores = (String[]) recipientes.getArray();

            // With a null or empty container array the number ends after the requisition part.
            if ((valores != null) && (valores.length > 0)) {
                numeroAmostra.append(Funcoes.preencheZero(valores[0],
                        digitosTuboTubo));
            }
        }

        return numeroAmostra.toString();
    }

	/**
	 * Fixed 10-character number: convenio in 4 digits, collection post in 2 and sequence in 4, so
	 * "12", 5 and 3 give "0012050003".
	 */
	private String geraNumeroAmostra(String convenio, int postoColeta, int sequencia) {
		StringBuilder numeroAmostra = new StringBuilder();
		numeroAmostra.append(Funcoes.preencheZero(convenio, 4));
		numeroAmostra.append(Funcoes.preencheZero(postoColeta, 2));
		numeroAmostra.append(Funcoes.preencheZero(sequencia, 4));
		return numeroAmostra.toString();
	}

    protected String getTagIdadePaciente(Registro req) {
        // "A" maps to the year tag, "M" to the month tag, and any other value, case-insensitively,
        // to the day tag.
        if (req.getString("req_anomes").equalsIgnoreCase("A")) {
            return "IdadeAno";
        }
        if (req.getString("req_anomes").equalsIgnoreCase("M")) {
            return "IdadeMes";
        } else {
            return "IdadeDia";
        }
    }

	/**
	 * Método utilizado para setar o codigoExame, codigoMaterial e nomematerialbiologico no registro do exame.
	 * 
	 * @param exames : Lista de registros com os exames a ser utilizado para buscar os
	 * codigos UNILAB e preencher o XML.
	 */
	protected Map<ExameMaterialUnilab, Integer> carregarExamesUnilab(List<Registro> exames) {
		// Every key maps to 0; only the key set and the values written onto the records carry
		// information.
		Map<ExameMaterialUnilab, Integer> map = new HashMap<ExameMaterialUnilab, Integer>();

		ExameUnilab exameUnilab = null;

		for (Registro exa : exames) {
			// Each exam's Unilab data is parsed from its ele_xmllabexterno text.
			exameUnilab = ExameUnilab.novaInstancia(exa.getString("ele_xmllabexterno"));

			// When parsing yields no instance, the record's Unilab fields are left unset.
			if (exameUnilab != null) {
				exa.setValor("codigoExame", exameUnilab.getMnemonico());
				exa.setValor("codigoMaterial", exameUnilab.getCodigoMtbi());
				exa.setValor("nomematerialbiologico", exameUnilab.getNomemtbi());
			}

			// Keyed by the Unilab code and the Evtevex material of the parsed exam.
			map.put(new ExameMaterialUnilab(exameUnilab.getCodigo(), exameUnilab.getMaterialEvtevex()), 0);
		}

		return map;
	}

	@Override
	public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno labExterno, Statement st,
			String filial) {
		try {
			// a filial entra no SQL, entao so aceita codigo numerico
			if (filial == null || !filial.trim().matches("-?\\d+")) {
				return 0;
			}
			// An aggregate query always returns one row; with no batches for this lab and filial,
			// max() is NULL, NULL + 1 stays NULL, and getInt reads it as 0.
			ResultSet rs = st.executeQuery("select max(lex_codigo) + 1 as codigo from "
					+ "loteexterno where lae_codigo = "
					+ labExterno.codigoLab + " and fil_codigo = " + filial);
			if (!rs.next()) {
				return 0;
			} else {
				return rs.getInt("codigo");
			}
		} catch (SQLException e) {
		}
		return 0;
	}

	/**
	 * Compara uma data de nascimento com uma data atual (ou do dia caso não seja informada) e devolve uma
	 * string com a idade do paciente (Formato "NA NM ND").
	 * 
	 * @param dataNascimento String informando a data de nascimento para calcular a idade
	 * @param dataAtual caso fique vazio será utilizado a data do dia
	 * @return Retorna um String com a idade no formato "NA NM ND"
	 */

	public static String getIdadePorExtenso(String dataNascimento, String dataAtual) {
		// An empty birth date returns an empty string; an empty current date falls back to now.
		if (!Funcoes.textoVazio(dataNascimento)) {
			DateTime dateTime = new DateTime(Funcoes.stringToDate(dataNascimento));
			DateTime dateTimeFinal = new DateTime(!Funcoes.textoVazio(dataAtual) ? Funcoes.stringToDate(dataAtual) : Calendar.getInstance().getTime());

			// Splits the span into years, months and days only, so weeks are folded into days.
			Period period = new Period(dateTime, dateTimeFinal, PeriodType.yearMonthDay());

			StringBuilder buf = new StringBuilder();
			// Zero components are left out, so 3 years, 0 months and 5 days give "3A 5D", and a
			// birth on the current day gives "".
			if (period.getYears() > 0) {
				buf.append(period.getYears() + "A");
			}
			if (period.getMonths() > 0) {
				buf.append(buf.length() > 0 ? " " : "").append(period.getMonths() + "M");
			}
			if (period.getDays() > 0) {
				buf.append(buf.length() > 0 ? " " : "").append(period.getDays() + "D");
			}
			return buf.toString();
		} else {
			return "";
		}

	}

	@Override
	public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal,
			int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial,
			String impressoraRelatorio) throws Exception {
		RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
		// Builds the report rows for this one batch and lab; nothing is printed when no rows come
		// back.
		ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)},
				new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao,
                digitosTuboFilial);

		if (modelo.getRowCount() > 0) {
			final Gerador gerador = new Gerador(impressoraRelatorio);
			Map<String, Object> variaveis = new HashMap<String, Object>();

			variaveis.put("filtroLote", numeroLote);
			String xmlRelatorio = rel.getXMLRelatorio(st);

			// Web collection renders without a window and returns the report as PDF bytes.
			if (isColetaWeb) {
				gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
				return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
			} else {
				// Desktop path shows a modal preview at half zoom; because the dialog is modal,
				// setVisible blocks until the user closes it.
				final JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
				dialogo.setModal(true);
				dialogo.setSize(new Dimension(750, 600));
				dialogo.setLayout(new BorderLayout());
				gerador.setPai(dialogo.getContentPane());
				gerador.setPreVisualizar(true);
				gerador.setZoomPreVisualizar(0.5f);
				// The generator's close action disposes the dialog, ending the modal wait.
				gerador.setAcaoFechar(dialogo::dispose);
				gerador.executar(xmlRelatorio, modelo, variaveis);
				ScreenUtil.centralizar(dialogo);
				dialogo.setVisible(true);
			}
		}
		// Returned both after the desktop preview and when the batch has no report rows.
		return new byte[]{};
	}
}
