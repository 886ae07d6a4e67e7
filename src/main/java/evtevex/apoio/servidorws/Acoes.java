/*
 * Implements the server-side actions that answer ParametroSet requests, reading and writing tables
 * through the shared Conexao and replying with ParametroSet lists and values. Most requests carry
 * a chave that becomes an Apoiado, and its filial type picks the branch: type A keys rows by
 * pac_codigo, types C and V by con_codigo. Catalog getters send the whole table when
 * primeiraConexao is set. Otherwise they send only the changes queued in exportaapoio, which
 * getOperacao reads, flags as exported and prunes after 60 days. Inbound methods such as
 * enviarPaciente, enviarLote and enviarArquivoImportacao insert patients, lots, requisitions and
 * exams, call conexao.arquivaSQL once the whole unit succeeded and anulaSQL when a step throws.
 * Statements come from conexao and go back through fecharStatement in finally blocks.
 */
package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import evtevex.util.ImagemUtils;
import java.io.File;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import org.apache.commons.codec.binary.Base64;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.relatorios.apoio.RelatorioConferenciaEnviados;
import evtevex.util.DBUtil;
import java.util.Date;
import java.util.logging.Level;
import evtevex.apoio.util.Util;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import java.io.InputStream;
import java.text.ParseException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.DadosImpressao;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import java.util.Calendar;
import java.util.Collections;

public class Acoes {
    public static final String LISTA_MATERIAIS = "listaMateriais";
    public static final String LISTA_EXAMES = "listaExames";
    public static final String CODIGO_MATERIAL = "codigoMaterial";
    public static final String CODIGO_APOIADO = "codigoApoiado";
    public static final String CODIGO_EXAME = "codigoExame";
    public static final String HH_MM = "HH:mm";
    public static final String HH_MM1 = "HH:MM";
    public static final String MM_DD_YYYY = "MM/dd/yyyy";
    public static final String S = "S";
    public static final String N = "N";
    public static final String FALSE = "false";
    public static final String TRUE = "true";

    /**
     * Shared by every action. Plain statements, prepared statements and the arquivaSQL and
     * anulaSQL calls all go through this one object, so the inserts of an enviarLote call and the
     * helper lookups it makes (verificaMedico, getConvenioApoio, pegaPrazoEntregaConvenio) use the
     * same Conexao.
     */
    private Conexao conexao;
    /**
     * Path of the image handed out by getImagemSuporte; a blank value makes that method answer
     * inexistente, the same as a path whose file does not exist.
     */
    private String imagemSuporte;
    private Logger logger;
    /**
     * Passed unchanged to DadosImpressao when enviarLote builds the labels of each imported
     * requisition.
     */
    private boolean gerarInterface = false;

    /**
     * Supplies the exr_custosimples value appended, unquoted, to every examerequisicao insert
     * built in enviarLote.
     */
    private RequisicaoService requisicaoService = new RequisicaoService();

    /**
     * gerarInterface is unboxed into a primitive field, so callers must pass a non-null Boolean or
     * construction fails with a NullPointerException.
     */
    public Acoes(Logger logger, Conexao conexao, String imagemSuporte, Boolean gerarInterface) {
        this.conexao = conexao;
        this.imagemSuporte = imagemSuporte;
        this.logger = logger;
        this.gerarInterface = gerarInterface;
    }

    /**
     * Reaches no database and reads no parameter: the reply always holds ok set to true, so a
     * successful reply only shows that the call path itself works.
     */
    public ParametroSet testarServidor() {
        ParametroSet paramRetorno = new ParametroSet();
        paramRetorno.setBoolean("ok", true);
        return paramRetorno;
    }


    /**
     * Collects the pending exportaapoio rows of one table for this apoiado, oldest epa_codigo
     * first, and joins their epa_operacao texts into one string. For type A, rows are matched on
     * pac_codigo; for C and V, on con_codigo or on the support convenio mapped to it in
     * convenioapoiado. Unless resultado is true, each row is flagged as exported as soon as it is
     * read, so the next call returns only newer changes.
     */
    private String getOperacao(Statement st, Statement st2, Apoiado apoiado, String tabela, boolean resultado) throws Exception {
        StringBuilder operacao = new StringBuilder();
        StringBuilder bui = new StringBuilder();
        bui.append("select a.epa_codigo, a.epa_operacao");


        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
            bui.append(" from exportaapoio a");
            bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
            bui.append(" and a.pac_codigo = ").append(apoiado.getCodigo());
        } else if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
            // The left join brings cap_convenioapoio, the support convenio mapped to this
            // apoiado's convenio, so rows queued under either code match. Example: convenio 40
            // mapped to 900 returns pending rows of both 40 and 900.
            bui.append(" ,b.cap_convenioapoio from exportaapoio a");
            bui.append(" left join convenioapoiado b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.cap_convenioapoio and b.con_codigo = ").append(apoiado.getCodigo());
            bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
            bui.append(" and (a.con_codigo = ").append(apoiado.getCodigo());
            bui.append(" or b.con_codigo = ").append(apoiado.getCodigo()).append(")");
        }
        bui.append(" and a.epa_tabela = '").append(tabela).append("'");
        // Rows never exported have epa_exportado false or null; both count as pending, so a newly
        // queued row with no flag set is included.
        bui.append(" and (a.epa_exportado = false or a.epa_exportado is null) order by a.epa_codigo ");
        ResultSet rs = null;
        try {
            // st stays busy with this ResultSet for the whole loop, so every update and delete
            // inside the loop goes through st2; running them on st would close rs before the
            // remaining rows are read.
            rs = st.executeQuery(bui.toString());
            while (rs.next()) {
                bui.setLength(0);
                // With resultado true the rows stay pending. The epa_codigo spliced into each
                // examerequisicao text below lets the caller confirm them one by one later through
                // setResultadoImportado, which also ends in marcaExportado.
                if (!resultado) {
                    marcaExportado(st2, apoiado, rs.getString("epa_codigo"));
                }
                bui.setLength(0);
                // Housekeeping done once per pending row: exported rows of this apoiado older than
                // 60 days are deleted, so a change sent long ago stops piling up in exportaapoio.
                // For C and V the mapped support convenio code from the left join is included when
                // the join found one.
                bui.append("delete from exportaapoio where fil_codigo = ").append(apoiado.getCodigoFilial());
                if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    bui.append(" and pac_codigo = ").append(apoiado.getCodigo());
                } else if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(" and (con_codigo = ").append(apoiado.getCodigo());
                    // findColumn succeeds here because only the C and V query selects
                    // cap_convenioapoio; the value is empty when the left join found no mapping,
                    // and then only con_codigo is used.
                    if (rs.findColumn("cap_convenioapoio") > 0 && !Funcoes.textoVazio(rs.getString("cap_convenioapoio"))) {
                        bui.append(" or con_codigo =").append(rs.getString("cap_convenioapoio"));
                    }
                    bui.append(")");
                }
                bui.append(" and epa_datahora < current_date - 60 and epa_exportado = true ");
                conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st2, bui.toString(), true);
                String op = rs.getString("epa_operacao");
                // Only examerequisicao operations contain this closing marker. The row's
                // epa_codigo is inserted as its own element just before the first occurrence.
                // Example: an operation holding codigo 5 with epa_codigo 12 ends up with an
                // epa_codigo element holding 12 as the last child of examerequisicao. When the
                // marker is absent, or at index 0, the text is copied unchanged.
                int p = op.indexOf("</examerequisicao");
                if (p > 0) {
                    operacao.append(op.substring(0, p));
                    operacao.append("<epa_codigo>").append(rs.getString("epa_codigo")).append("</epa_codigo>");
                    operacao.append(op.substring(p));
                } else {
                    operacao.append(rs.getString("epa_operacao"));
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        // The operation texts are joined without any separator; callers then pull the repeated
        // elements out of this single string with StringUtil.getValores and read single values
        // with StringUtil.getValor.
        return StringUtil.xmlToTexto(operacao.toString());
    }


    /**
     * Flags one exportaapoio row by filial and epa_codigo. The result is true only when exactly
     * one row changed, so an unknown epa_codigo gives false; setResultadoImportado returns this
     * value to the client as OK.
     */
    private boolean marcaExportado(Statement st2, Apoiado apoiado, String epa_codigo) throws SQLException {
        StringBuilder bui = new StringBuilder();
        bui.append("update exportaapoio set epa_exportado = true");
        bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
        bui.append(" and epa_codigo = ").append(epa_codigo);
        return conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st2, bui.toString(), true) == 1;
    }


    // Returns the decrypted client code, or -1 when it is absent or not 100 characters long.
    private long getCodigoCliente(Statement st) throws SQLException {
        String sql = "select par_cliente from parametros";
        ResultSet rs = null;
        try {
            rs = st.executeQuery(sql);
            // Only the first parametros row is read. desencriptar is reached only after both
            // checks pass, and the -1 result is what getCodigoCliente(), getFiliais and getApoiado
            // then pass to encriptar, so those callers still work when no valid code is stored.
            if (rs.next() && !Funcoes.textoVazio(rs.getString("par_cliente")) && rs.getString("par_cliente").length() == 100) {
                return StringUtil.desencriptar(rs.getString("par_cliente"));
            } else {
                return -1;
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Answers which exam codes a client should refresh: every code of the filial on the first
     * connection, otherwise the codes named in pending exames operations. A HashSet drops repeats,
     * so two queued changes to the same exam give one entry, and the list follows the set's order,
     * not the database order.
     */
    public ParametroSet getListagemExames(ParametroSet param) throws Exception {
        boolean primeiraConexao = param.getBoolean("primeiraConexao");
        // The Apoiado built from the chave supplies the filial code used in every query below;
        // this method does not branch on the filial type.
        Apoiado apoiado = new Apoiado(param.getString("chave"));

        ParametroSet paramRetorno = new ParametroSet();
        Set<String> exames = new HashSet<String>();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        try {
            if (primeiraConexao) {
                // group by gives one row per exam code even when exames holds several rows for the
                // same code in this filial.
                String sql = "select exa_codigo from exames where fil_codigo = " + apoiado.getCodigoFilial() + " group by exa_codigo";
                ResultSet rs = conexao.executeQuery(st, sql);
                while (rs.next()) {
                    exames.add(rs.getString("exa_codigo"));
                }
            } else {
                // Passing resultado false flags each read operation as exported, so a second call
                // without new changes returns an empty list.
                String op = getOperacao(st, st2, apoiado, "exames", false);
                for (String s : StringUtil.getValores(op, "exame")) {
                    exames.add(StringUtil.getValor(s, "codigo"));
                }
                // arquivaSQL runs only on the delta path, after getOperacao wrote its exported
                // flags and prunes; the first-connection path only reads.
                conexao.arquivaSQL();
            }
            paramRetorno.setList("exames", new ArrayList<String>(exames));
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
        return paramRetorno;
    }





	/**
	 * Builds the full description of each requested exam code: exam fields, setores and, per
	 * collection material, the principles and, when enviaLayout is set, the result layouts. Codes
	 * with no row in exames are skipped silently, so the reply can hold fewer entries than
	 * requested. Three statements serve the three nesting levels, and each is paired with at most
	 * one PreparedStatement kept in consultas.
	 */
	public ParametroSet getExames(ParametroSet param) throws Exception {

		Apoiado apoiado = new Apoiado(param.getString("chave"));
		List<String> codigoExames = param.getList("exames");
		boolean enviaLayout = param.getBoolean("enviaLayout");

		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> exames = new ArrayList<>();
		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		Statement st3 = conexao.getStatement();
		Map<Statement, PreparedStatement> consultas = new HashMap<>();
		try {
			ResultSet rs;
			StringBuilder bui = new StringBuilder();

			// Layout do apoio tem prioridade sobre o layout do convênio
			int layCodigo = 0;
			if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {

				bui.append("select a.lay_codigo, a.lay_codigoapoio from convenios a");
				bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
				bui.append(" and a.con_codigo = " + apoiado.getCodigo());

			} else {

				bui.append("select b.lay_codigo, a.lay_codigoapoio from paciente a");
				bui.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo");
				bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
				bui.append(" and a.pac_codigo = " + apoiado.getCodigo());

			}
			// Both branches select lay_codigo and lay_codigoapoio under the same column names, so
			// one read serves C, V and A. The apoiado must have a row here, since the reading goes
			// on right after next().
			rs = conexao.executeQuery(st, bui.toString());
			rs.next();
			// Example: lay_codigoapoio 3 with lay_codigo 1 gives 3; lay_codigoapoio null with
			// lay_codigo 1 gives 1; both null gives 0, because getInt reads null as 0.
			layCodigo = rs.getObject("lay_codigoapoio") != null ? rs.getInt("lay_codigoapoio") : rs.getInt("lay_codigo");

			for (String codigoExame : codigoExames) {

				bui.setLength(0);
				bui.append("select a.exa_codigo, a.exa_descricao, a.exa_sexo, a.exa_horaentrada, ");
				bui.append("a.exa_horasaida, a.exa_filtro, a.exa_diagnostico, a.exa_interferencia, a.exa_sinonimo, ");
				bui.append("a.exa_idademax, a.exa_idademin, a.exa_idademaxtipo, a.exa_idademintipo, ");
				bui.append("a.exa_qtdeamostras, a.exa_autorizacao, a.exa_proibido ");
				bui.append("from exames a ");
				bui.append("where a.fil_codigo = " + apoiado.getCodigoFilial());
				bui.append(" and exa_codigo = ?");
				// consultaExame replaces any earlier PreparedStatement bound to the same key, so
				// the exam query on st, the setor and material queries on st2 and the innermost
				// ones on st3 each keep their own open cursor while the nested loops walk them.
				rs = consultaExame(st, consultas, bui.toString(), codigoExame);

				if (rs.next()) {

					ParametroSet exame = new ParametroSet();
					exame.setString("codigo", rs.getString("exa_codigo"));
					exame.setString("descricao", rs.getString("exa_descricao"));
					exame.setString("sexo", rs.getString("exa_sexo"));
					exame.setString("horaEntrada", rs.getString("exa_horaentrada"));
					exame.setString("horaSaida", rs.getString("exa_horasaida"));
					exame.setString("filtro", rs.getString("exa_filtro"));
					exame.setString("diagnostico", rs.getString("exa_diagnostico"));
					exame.setString("interferencia", rs.getString("exa_interferencia"));
					exame.setString("sinonimo", rs.getString("exa_sinonimo"));
					exame.setInt("idadeMaxima", rs.getInt("exa_idademax"));
					exame.setInt("idadeMinima", rs.getInt("exa_idademin"));
					exame.setString("idadeMaximaTipo", rs.getString("exa_idademaxtipo"));
					exame.setString("idadeMinimaTipo", rs.getString("exa_idademintipo"));
					exame.setInt("qtdeAmostras", rs.getInt("exa_qtdeamostras"));
					exame.setString("autorizacao", rs.getString("exa_autorizacao"));
					exame.setBoolean("proibido", rs.getBoolean("exa_proibido"));

					List<ParametroSet> setores = new ArrayList<>();
					bui.setLength(0);
					bui.append("select exa_codigo, set_codigo, ese_default from examesetor");
					bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
					bui.append(" and exa_codigo = ?");
					ResultSet rs2 = consultaExame(st2, consultas, bui.toString(), rs.getString("exa_codigo"));
					while (rs2.next()) {
						ParametroSet setor = new ParametroSet();
						setor.setString("codigoExame", rs2.getString("exa_codigo"));
						setor.setInt("codigoSetor", rs2.getInt("set_codigo"));
						setor.setBoolean("default", rs2.getBoolean("ese_default"));
						setores.add(setor);
					}
					exame.setListParam("setores", setores);

					List<ParametroSet> materiais = new ArrayList<>();
					bui.setLength(0);
					bui.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta");
					bui.append(", a.emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina");
					bui.append(", a.emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal");
					bui.append(", a.emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.emc_marcarexterno");
					bui.append(", a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese");
					bui.append(", b.prz_descricao, c.met_descricao, d.mco_descricao, a.emc_proibidoapoio");
					// For C and V the convenio-specific prazo from examematconvenioprazo is
					// selected as prazoEntregaConv. The column and its join are added only for
					// those types, and only those types read it further down.
					if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V"))
						bui.append(", e.prz_codigo as prazoEntregaConv");
					bui.append(" from examematcoleta a ");
					bui.append(" left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
					bui.append(" left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
					bui.append(" left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
					if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
						bui.append(" left join examematconvenioprazo e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo");
						bui.append(" and a.mco_codigo = e.mco_codigo and e.con_codigo = " + apoiado.getCodigo());
					}
					bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
					bui.append(" and a.exa_codigo = ?");
					// Same st2 key as the setor query: consultaExame closes that statement before
					// preparing this one, so the setor rows must already have been fully read, as
					// they are by the loop above.
					rs2 = consultaExame(st2, consultas, bui.toString(), rs.getString("exa_codigo"));
					while (rs2.next()) {
						ParametroSet material = new ParametroSet();
						material.setString("codigoExame", rs2.getString("exa_codigo"));
						material.setInt("codigo", rs2.getInt("mco_codigo"));
						material.setBoolean("default", rs2.getBoolean("emc_default"));
						material.setString("pergunta", rs2.getString("emc_pergunta"));
						material.setString("preparo", rs2.getString("emc_preparo"));
						material.setString("instrucaoColeta", rs2.getString("emc_instrcoleta"));
						material.setString("preparoAmostra", rs2.getString("emc_prepamostra"));
						material.setString("inadequada", rs2.getString("emc_inadequada"));
						// Type A always uses the material's own prz_codigo; C and V prefer the
						// convenio override. Example: prz_codigo 2 with prazoEntregaConv 5 gives
						// prazo 5; with no override row prazoEntregaConv is null and prazo is 2.
						if (!apoiado.getTipoFilial().equalsIgnoreCase("C") && !apoiado.getTipoFilial().equalsIgnoreCase("V"))
							material.setInt("prazo", rs2.getInt("prz_codigo"));
						else
							material.setInt("prazo", (rs2.getObject("prazoEntregaConv") != null) ? rs2.getInt("prazoEntregaConv") : rs2.getInt("prz_codigo"));
						material.setInt("metodo", rs2.getInt("met_codigo"));
						material.setInt("ordem", rs2.getInt("emc_ordem"));
						material.setInt("pagina", rs2.getInt("emc_pagina"));
						material.setString("conservacao", rs2.getString("emc_conservacao"));
						material.setInt("diasConserva", rs2.getInt("emc_diasconserva"));
						material.setString("temperaturaInicial", rs2.getString("emc_temperaturainicial"));
						material.setString("temperaturaFinal", rs2.getString("emc_temperaturafinal"));
						material.setString("referencia", rs2.getString("emc_referencia"));
						material.setBoolean("solicitarJejum", rs2.getBoolean("emc_solicitarjejum"));
						material.setBoolean("obrigaMedicamento", rs2.getBoolean("emc_obrigamedicamento"));
						material.setBoolean("marcarExterno", rs2.getBoolean("emc_marcarexterno"));
						material.setBoolean("obrigaDum", rs2.getBoolean("emc_obrigadum"));
						material.setBoolean("obrigaPeso", rs2.getBoolean("emc_obrigapeso"));
						material.setBoolean("obrigaAltura", rs2.getBoolean("emc_obrigaaltura"));
						material.setBoolean("obrigaVolume", rs2.getBoolean("emc_obrigavolume"));
						material.setBoolean("obrigaTempoDiurese", rs2.getBoolean("emc_obrigatempodiurese"));
						material.setString("prazoDescricao", rs2.getString("prz_descricao"));
						material.setBoolean("proibidoApoio", rs2.getBoolean("emc_proibidoapoio"));
						material.setString("metodoDescricao", rs2.getString("met_descricao"));
						material.setString("materialDescricao", rs2.getString("mco_descricao"));

						List<ParametroSet> principios = new ArrayList<>();
						bui.setLength(0);
						bui.append("select exa_codigo, mco_codigo, prc_codigo, exp_mensagem");
						bui.append(" from examesprincipios ");
						bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
						bui.append(" and exa_codigo = ?");
						bui.append(" and mco_codigo = " + rs2.getString("mco_codigo"));
						// The exam code goes in as the bound parameter while mco_codigo is
						// appended as text from the current material row. Replacing the st3
						// statement for each material is fine because the material cursor rs2
						// lives under the st2 key.
						ResultSet rs3 = consultaExame(st3, consultas, bui.toString(), rs2.getString("exa_codigo"));
						while (rs3.next()) {
							ParametroSet principio = new ParametroSet();
							principio.setString("codigoExame", rs3.getString("exa_codigo"));
							principio.setInt("codigoMaterial", rs3.getInt("mco_codigo"));
							principio.setInt("codigoPrincipio", rs3.getInt("prc_codigo"));
							principio.setString("mensagem", rs3.getString("exp_mensagem"));
							principios.add(principio);
						}
						material.setListParam("principios", principios);

						// Layouts are attached only when the caller sets enviaLayout; otherwise
						// each material is sent without a modelos key at all.
						if (enviaLayout) {

							List<ParametroSet> modelos = new ArrayList<>();
							bui.setLength(0);
							// Counts the layout-method rows of this exam, material and resolved
							// layout to choose between two queries. With more than one row, only
							// rows whose examelayout entry has ela_padrao set are sent; with one
							// or none, the plain examelayoutmetodo rows are read. Example: three
							// age ranges of which one is padrao give qtdeLay 3 and a single
							// modelo.
							bui.append("select count(lay_codigo) as qtdeLay ");
							bui.append(" from examelayoutmetodo ");
							bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
							bui.append(" and exa_codigo = ?");
							bui.append(" and mco_codigo = " + rs2.getString("mco_codigo"));
							bui.append(" and lay_codigo = " + layCodigo);
							rs3 = consultaExame(st3, consultas, bui.toString(), rs2.getString("exa_codigo"));

							int qtdeLay = 0;
							if (rs3.next())
								qtdeLay = rs3.getInt("qtdeLay");

							bui.setLength(0);
							if (qtdeLay > 1) {
								bui.append("select b.met_codigo, b.ela_idadeini, b.ela_idadefim");
								bui.append(", b.ela_idadeinitipo, b.ela_idadefimtipo, b.elm_formato, a.ela_padrao");
								bui.append(" from examelayout a ");
								bui.append("left join examelayoutmetodo b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo");
								bui.append("                             and a.lay_codigo = b.lay_codigo and a.ela_idadeini = b.ela_idadeini  and  a.ela_idadefim = b.ela_idadefim");
								bui.append("                             and a.ela_idadeinitipo = b.ela_idadeinitipo and a.ela_idadefimtipo = b.ela_idadefimtipo");
								bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
								bui.append(" and a.exa_codigo = ?");
								bui.append(" and a.mco_codigo = " + rs2.getString("mco_codigo"));
								bui.append(" and a.lay_codigo = " + layCodigo);
								bui.append(" and a.ela_padrao ");
							} else {
								bui.append("select met_codigo, ela_idadeini, ela_idadefim");
								bui.append(", ela_idadeinitipo, ela_idadefimtipo, elm_formato");
								bui.append(" from examelayoutmetodo ");
								bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
								bui.append(" and exa_codigo = ?");
								bui.append(" and mco_codigo = " + rs2.getString("mco_codigo"));
								bui.append(" and lay_codigo = " + layCodigo);
							}

							rs3 = consultaExame(st3, consultas, bui.toString(), rs2.getString("exa_codigo"));
							// do-while keeps the row already fetched by the emptiness test, so the
							// first layout row is not skipped.
							if (rs3.next()) {
								do {
									ParametroSet modelo = new ParametroSet();
									modelo.setString("codigoExame", rs2.getString("exa_codigo"));
									modelo.setInt("codigoMaterial", rs2.getInt("mco_codigo"));
									modelo.setInt("codigoLayout", layCodigo);
									modelo.setInt("codigoMetodologia", rs3.getInt("met_codigo"));
									modelo.setInt("idadeInicio", rs3.getInt("ela_idadeini"));
									modelo.setInt("idadeFim", rs3.getInt("ela_idadefim"));
									modelo.setString("tipoIdadeInicio", rs3.getString("ela_idadeinitipo"));
									modelo.setString("tipoIdadeFim", rs3.getString("ela_idadefimtipo"));
									// The stored elm_formato is not sent as is;
									// WSUtil.getFormatoParaExportacao converts it first, in both
									// this branch and the fallback below.
									modelo.setString("formato", WSUtil.getFormatoParaExportacao(rs3.getString("elm_formato")));
									modelos.add(modelo);
								} while (rs3.next());
							} else {
								// Fallback when the resolved layout has no rows: reads the padrao
								// layouts of the exam and material without filtering on
								// lay_codigo, and labels each modelo with layCodigo. These entries
								// carry no codigoExame or codigoMaterial keys, and missing
								// left-join rows read as 0 for numbers and null for texts.
								bui.setLength(0);
								bui.append("select b.met_codigo, b.ela_idadeini, b.ela_idadefim");
								bui.append(", b.ela_idadeinitipo, b.ela_idadefimtipo, b.elm_formato");
								bui.append(" from examelayout a ");
								bui.append(" left join examelayoutmetodo b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo and a.lay_codigo = b.lay_codigo ");
								bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
								bui.append(" and a.exa_codigo = ?");
								bui.append(" and a.mco_codigo = " + rs2.getString("mco_codigo"));
								bui.append(" and a.ela_padrao ");
								rs3 = consultaExame(st3, consultas, bui.toString(), rs2.getString("exa_codigo"));
								while (rs3.next()) {
									ParametroSet modelo = new ParametroSet();
									modelo.setInt("codigoLayout", layCodigo);
									modelo.setInt("codigoMetodologia", rs3.getInt("met_codigo"));
									modelo.setInt("idadeInicio", rs3.getInt("ela_idadeini"));
									modelo.setInt("idadeFim", rs3.getInt("ela_idadefim"));
									modelo.setString("tipoIdadeInicio", rs3.getString("ela_idadeinitipo"));
									modelo.setString("tipoIdadeFim", rs3.getString("ela_idadefimtipo"));
									modelo.setString("formato", WSUtil.getFormatoParaExportacao(rs3.getString("elm_formato")));
									modelos.add(modelo);
								}
							}

							material.setListParam("modelos", modelos);

						}

						materiais.add(material);

					}
					exame.setListParam("materiais", materiais);

					exames.add(exame);

				}

			}

		} finally {
			// Statements close innermost first; afterwards the PreparedStatements still kept in
			// consultas, at most one per statement key, are closed.
			conexao.fecharStatement(st3);
			conexao.fecharStatement(st2);
			conexao.fecharStatement(st);
			for (PreparedStatement ps : consultas.values())
				ps.close();
		}

		paramRetorno.setListParam("exames", exames);
		return paramRetorno;

	}


	/**
	 * Keeps at most one live PreparedStatement per Statement key: the earlier one for st is
	 * removed and closed, which also closes its ResultSet, before a new one is prepared on st's
	 * JDBC connection. A caller must finish reading a result before asking again with the same
	 * key, and nested loops need different keys. The single parameter is always the exam code,
	 * bound as a string.
	 */
	private ResultSet consultaExame(Statement st, Map<Statement, PreparedStatement> consultas, String sql, String codigoExame) throws SQLException {
		PreparedStatement anterior = consultas.remove(st);
		if (anterior != null)
			anterior.close();
		PreparedStatement ps = st.getConnection().prepareStatement(sql);
		consultas.put(st, ps);
		ps.setString(1, codigoExame);
		return ps.executeQuery();
	}


	/**
	 * Same full-or-delta pattern as the other catalog getters. The first connection lists every
	 * bairro of the filial; later calls rebuild each queued bairro from its campo elements, where
	 * nome names the column and valor holds its value. Unknown column names are ignored, and a
	 * column missing from the operation leaves that key unset.
	 */
	public ParametroSet getBairros(ParametroSet param) throws Exception {

		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");

		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> bairros = new ArrayList<>();

		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();

		try {

			if (primeiraConexao) {

				String sql = "select bai_codigo, bai_descricao from bairro where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = conexao.executeQuery(st, sql);

				while (rs.next()) {
					ParametroSet bairro = new ParametroSet();
					bairro.setString("codigo", rs.getString("bai_codigo"));
					bairro.setString("descricao", rs.getString("bai_descricao"));
					bairros.add(bairro);
				}

			} else {

				String op = getOperacao(st, st2, apoiado, "bairro", false);
				for (String s : StringUtil.getValores(op, "bairro")) {
					ParametroSet bairro = new ParametroSet();
					// Column names are compared ignoring case, so BAI_CODIGO and bai_codigo both
					// fill codigo; the codigo stays text on both paths.
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("bai_codigo"))
							bairro.setString("codigo", valor);
						else if (campo.equalsIgnoreCase("bai_descricao"))
							bairro.setString("descricao", valor);
					}
					bairros.add(bairro);
				}
				conexao.arquivaSQL();

			}

		} finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}

		paramRetorno.setListParam("bairros", bairros);
		return paramRetorno;

	}


	/**
	 * Cidades follow the same full-or-delta pattern; codigo is numeric on both paths and uf
	 * travels next to the city name.
	 */
	public ParametroSet getCidades(ParametroSet param) throws Exception {

		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");

		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> cidades = new ArrayList<>();

		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();

		try {

			if (primeiraConexao) {

				String sql = "select cid_codigo, cid_nome, cid_uf from cidades where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = conexao.executeQuery(st, sql);

				while (rs.next()) {
					ParametroSet cidade = new ParametroSet();
					cidade.setInt("codigo", rs.getInt("cid_codigo"));
					cidade.setString("nome", rs.getString("cid_nome"));
					cidade.setString("uf", rs.getString("cid_uf"));
					cidades.add(cidade);
				}

			} else {

				String op = getOperacao(st, st2, apoiado, "cidades", false);
				for (String s : StringUtil.getValores(op, "cidade")) {
					ParametroSet cidade = new ParametroSet();
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						// cid_codigo must be numeric text: Integer.valueOf throws
						// NumberFormatException on anything else, for example an empty valor, and
						// the method then leaves without reaching arquivaSQL.
						if (campo.equalsIgnoreCase("cid_codigo"))
							cidade.setInt("codigo", Integer.valueOf(valor));
						else if (campo.equalsIgnoreCase("cid_nome"))
							cidade.setString("nome", valor);
						else if (campo.equalsIgnoreCase("cid_uf"))
							cidade.setString("uf", valor);
					}
					cidades.add(cidade);
				}
				conexao.arquivaSQL();

			}

		} finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}

		paramRetorno.setListParam("cidades", cidades);
		return paramRetorno;

	}


    /**
     * Units keep codigo as text on both paths, read from unm_codigo on the first connection and
     * from the unm_codigo campo in the delta.
     */
    public ParametroSet getUnidadesMedida(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        List<ParametroSet> unidades = new ArrayList<>();

        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();

        try {

            if (primeiraConexao) {

                String sql = "select unm_codigo, unm_descricao from unidademedida where fil_codigo = " + apoiado.getCodigoFilial();
                ResultSet rs = conexao.executeQuery(st, sql);
                while (rs.next()) {
                    ParametroSet unidade = new ParametroSet();
                    unidade.setString("codigo", rs.getString("unm_codigo"));
                    unidade.setString("descricao", rs.getString("unm_descricao"));
                    unidades.add(unidade);
                }

            } else {

                String op = getOperacao(st, st2, apoiado, "unidademedida", false);
                for (String s : StringUtil.getValores(op, "unidademedida")) {
                    ParametroSet unidade = new ParametroSet();
                    for (String c : StringUtil.getValores(s, "campo")) {
                        String campo = StringUtil.getValor(c, "nome");
                        String valor = StringUtil.getValor(c, "valor");
                        if (campo.equalsIgnoreCase("unm_codigo")) {
                            unidade.setString("codigo", valor);
                        } else if (campo.equalsIgnoreCase("unm_descricao")) {
                            unidade.setString("descricao", valor);
                        }
                    }
                    unidades.add(unidade);
                }
                conexao.arquivaSQL();
            }

        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }

        paramRetorno.setListParam("unidades", unidades);
        return paramRetorno;
    }


    /**
     * Only type A gets responsaveis: the entities linked to the patient through pacienteentidade
     * with pen_responsavel true. Types C and V receive a reply without the responsaveis key rather
     * than an empty list. Because of the left join, a link whose entidade row is missing still
     * appears, with a null nome.
     */
    public ParametroSet getResponsaveis(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));

        ParametroSet paramRetorno = new ParametroSet();
        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {

            List<ParametroSet> responsaveis = new ArrayList<>();
            StringBuilder bui = new StringBuilder();

            Statement st = conexao.getStatement();
            try {

                bui.setLength(0);
                bui.append("select a.ent_codigo, b.ent_razaosocial from pacienteentidade a");
                bui.append(" left join entidade b on a.fil_codigo = b.fil_codigo and a.ent_codigo = b.ent_codigo");
                bui.append(" where a.pac_codigo = ").append(apoiado.getCodigo());
                bui.append(" and a.pen_responsavel = true and a.fil_codigo = ").append(apoiado.getCodigoFilial());
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                while (rs.next()) {

                    ParametroSet resp = new ParametroSet();
                    resp.setInt("codigo", rs.getInt("ent_codigo"));
                    resp.setString("nome", rs.getString("ent_razaosocial"));
                    responsaveis.add(resp);
                }

            } finally {
                conexao.fecharStatement(st);
            }
            paramRetorno.setListParam("responsaveis", responsaveis);
        }

        return paramRetorno;
    }


    /**
     * Packaging exists only for type A; other types get a reply without the embalagens key. On the
     * delta path emb_codigo must be numeric text, since Integer.valueOf parses it.
     */
    public ParametroSet getEmbalagens(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {

            List<ParametroSet> embalagens = new ArrayList<>();
            StringBuilder bui = new StringBuilder();

            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            try {

                if (primeiraConexao) {

                    bui.setLength(0);
                    bui.append("select emb_codigo, emb_descricao from embalagemproduto");
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    ResultSet rs = conexao.executeQuery(st, bui.toString());
                    while (rs.next()) {

                        ParametroSet emb = new ParametroSet();
                        emb.setInt("codigo", rs.getInt("emb_codigo"));
                        emb.setString("descricao", rs.getString("emb_descricao"));
                        embalagens.add(emb);
                    }

                } else {

                    String op = getOperacao(st, st2, apoiado, "embalagemproduto", false);
                    for (String s : StringUtil.getValores(op, "embalagemproduto")) {
                        ParametroSet emb = new ParametroSet();
                        for (String c : StringUtil.getValores(s, "campo")) {
                            String campo = StringUtil.getValor(c, "nome");
                            String valor = StringUtil.getValor(c, "valor");
                            if (campo.equalsIgnoreCase("emb_codigo")) {
                                emb.setInt("codigo", Integer.valueOf(valor));
                            } else if (campo.equalsIgnoreCase("emb_descricao")) {
                                emb.setString("descricao", valor);
                            }
                        }
                        embalagens.add(emb);
                    }
                    conexao.arquivaSQL();
                }

            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
            paramRetorno.setListParam("embalagens", embalagens);
        }

        return paramRetorno;
    }


    /**
     * Type A only. Delta elements are read under the coletas name, the same name given to
     * getOperacao as the table; codigo stays text on both paths.
     */
    public ParametroSet getColetas(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {

            List<ParametroSet> coletas = new ArrayList<>();
            StringBuilder bui = new StringBuilder();

            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            try {

                if (primeiraConexao) {

                    bui.setLength(0);
                    bui.append("select col_codigo, col_descricao from coletas");
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    ResultSet rs = conexao.executeQuery(st, bui.toString());
                    while (rs.next()) {

                        ParametroSet coleta = new ParametroSet();
                        coleta.setString("codigo", rs.getString("col_codigo"));
                        coleta.setString("descricao", rs.getString("col_descricao"));
                        coletas.add(coleta);
                    }

                } else {

                    String op = getOperacao(st, st2, apoiado, "coletas", false);
                    for (String s : StringUtil.getValores(op, "coletas")) {
                        ParametroSet coleta = new ParametroSet();
                        for (String c : StringUtil.getValores(s, "campo")) {
                            String campo = StringUtil.getValor(c, "nome");
                            String valor = StringUtil.getValor(c, "valor");
                            if (campo.equalsIgnoreCase("col_codigo")) {
                                coleta.setString("codigo", valor);
                            } else if (campo.equalsIgnoreCase("col_descricao")) {
                                coleta.setString("descricao", valor);
                            }
                        }
                        coletas.add(coleta);
                    }
                    conexao.arquivaSQL();
                }

            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
            paramRetorno.setListParam("coletas", coletas);
        }

        return paramRetorno;
    }


    /**
     * Always answers an empty ParametroSet; the param is not read and no query runs.
     */
    public ParametroSet getEntidades(ParametroSet param) {
        ParametroSet paramRetorno = new ParametroSet();
        return paramRetorno;
    }


    /**
     * Type A only. des_solicitarprp travels as solicitaPrp; on the delta path Boolean.valueOf
     * gives true only for the text true in any letter case and false for anything else, including
     * an empty valor.
     */
    public ParametroSet getDestinos(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {

            List<ParametroSet> destinos = new ArrayList<>();
            StringBuilder bui = new StringBuilder();

            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            try {

                if (primeiraConexao) {

                    bui.setLength(0);
                    bui.append("select des_codigo, des_descricao, des_solicitarprp from destino");
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    ResultSet rs = conexao.executeQuery(st, bui.toString());
                    while (rs.next()) {

                        ParametroSet destino = new ParametroSet();
                        destino.setString("codigo", rs.getString("des_codigo"));
                        destino.setString("descricao", rs.getString("des_descricao"));
                        destino.setBoolean("solicitaPrp", rs.getBoolean("des_solicitarprp"));
                        destinos.add(destino);
                    }

                } else {

                    String op = getOperacao(st, st2, apoiado, "destinos", false);
                    for (String s : StringUtil.getValores(op, "destinos")) {
                        ParametroSet destino = new ParametroSet();
                        for (String c : StringUtil.getValores(s, "campo")) {
                            String campo = StringUtil.getValor(c, "nome");
                            String valor = StringUtil.getValor(c, "valor");
                            if (campo.equalsIgnoreCase("des_codigo")) {
                                destino.setInt("codigo", Integer.valueOf(valor));
                            } else if (campo.equalsIgnoreCase("des_descricao")) {
                                destino.setString("descricao", valor);
                            } else if (campo.equalsIgnoreCase("des_solicitarprp")) {
                                destino.setBoolean("solicitaPrp", Boolean.valueOf(valor));
                            }
                        }
                        destinos.add(destino);
                    }
                    conexao.arquivaSQL();
                }

            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
            paramRetorno.setListParam("destinos", destinos);
        }

        return paramRetorno;
    }


    /**
     * Hands out the stored client code encrypted again with StringUtil.encriptar; when no valid
     * code is stored, the encrypted form of -1 is sent. getFiliais and getApoiado expect exactly
     * this string back from the client.
     */
    public ParametroSet getCodigoCliente() throws Exception {

        ParametroSet retorno = new ParametroSet();
        Statement st = conexao.getStatement();
        try {

            long codigoCliente = getCodigoCliente(st);
            retorno.setString("codigoCliente", StringUtil.encriptar(codigoCliente));

        } finally {
            conexao.fecharStatement(st);
        }
        return retorno;
    }


    public ParametroSet getFeriados(ParametroSet param) throws Exception {

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean primeiraConexao = param.getBoolean("primeiraConexao");

        ParametroSet paramRetorno = new ParametroSet();
        List<ParametroSet> feriados = new ArrayList<>();

        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();

        try {

            if (primeiraConexao) {

                String sql = "select fer_dia, fer_motivo, fer_fixo from feriados where fil_codigo = " + apoiado.getCodigoFilial();
                ResultSet rs = conexao.executeQuery(st, sql);
                while (rs.next()) {

                    ParametroSet feriado = new ParametroSet();
                    feriado.setDate("data", rs.getDate("fer_dia"));
                    feriado.setString("descricao", rs.getString("fer_motivo"));
                    feriado.setBoolean("fixo", rs.getBoolean("fer_fixo"));
                    feriados.add(feriado);
                }

            } else {
                String op = getOperacao(st, st2, apoiado, "feriados", false);
                for (String s : StringUtil.getValores(op, "feriado")) {
                    ParametroSet feriado = new ParametroSet();
                    for (String c : StringUtil.getValores(s, "campo")) {
                        String campo = StringUtil.getValor(c, "nome");
                        String valor = StringUtil.getValor(c, "valor");
                        if (campo.equalsIgnoreCase("fer_dia")) {
                            feriado.setDate("data", Funcoes.stringToDate("yyyy-MM-dd", valor));
                        } else if (campo.equalsIgnoreCase("fer_motivo")) {
                            feriado.setString("descricao", valor);
                        } else if (campo.equalsIgnoreCase("fer_fixo")) {
                            feriado.setBoolean("fixo", valor.equals("true"));
                        }
                    }
                    feriados.add(feriado);
                }
                conexao.arquivaSQL();
            }

        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }

        paramRetorno.setListParam("feriados", feriados);
        return paramRetorno;
    }


    /**
     * Lists the filiais flagged fil_apoio, with their fil_tipobase, the same A, C or V letter that
     * getApoiado and the Apoiado-based actions branch on. The check below must pass before any
     * filial is read.
     */
    public ParametroSet getFiliais(ParametroSet parametros) throws Exception {

        ParametroSet retorno;

        Statement st = conexao.getStatement();
        try {

            // The caller's code must be this server's own client code as encriptar writes it (as
            // getCodigoCliente hands it out). Any other text throws before any filial is read, also
            // when no code is stored.
            if (!StringUtil.encriptar(getCodigoCliente(st)).equals(parametros.getString("codigoCliente"))) {
                throw new Exception("Codigo do Cliente inválido");
            }

            retorno = new ParametroSet();
            List<ParametroSet> filiais = new ArrayList<>();
            String sql = "select fil_codigo, fil_descricao, fil_tipobase from filiais_postocoleta where fil_apoio = true";
            ResultSet rs = conexao.executeQuery(st, sql);
            while (rs.next()) {
                ParametroSet filial = new ParametroSet();
                filial.setInt("codigo", rs.getInt("fil_codigo"));
                filial.setString("descricao", rs.getString("fil_descricao"));
                filial.setString("tipobase", rs.getString("fil_tipobase"));
                filiais.add(filial);
            }
            retorno.setListParam("filiais", filiais);

        } finally {
            conexao.fecharStatement(st);
        }

        return retorno;
    }


    public ParametroSet getImagemSuporte(ParametroSet param) throws Exception {

        ParametroSet paramRetorno = new ParametroSet();
        File file = null;

        // A blank path leaves file null, which ends in inexistente just like a path pointing to a
        // file that does not exist.
        if (!Funcoes.textoVazio(imagemSuporte)) {
            file = new File(imagemSuporte);
        }

        if ((file != null) && (file.exists())) {
            // The image is only sent when the caller has none or its copy differs by name or modification time
            if ((param.getBoolean("semImagem")) || (!file.getName().equals(param.getString("nome"))) || (file.lastModified() != param.getLong("modificacao"))) {
                ImageIcon ib = new ImageIcon(ImageIO.read(file));
                // The bytes from ImagemUtils.imageToByte travel as Base64 text, together with the
                // file name and lastModified value that the client echoes back on its next call
                // for the comparison above.
                paramRetorno.setString("imagem", new Base64().encodeAsString(ImagemUtils.imageToByte(ib.getImage())));
                paramRetorno.setString("nome", file.getName());
                paramRetorno.setLong("modificacao", file.lastModified());
            }
        } else {
            paramRetorno.setBoolean("inexistente", true);
        }

        return paramRetorno;
    }


    public ParametroSet getLayout(ParametroSet param) throws Exception {

        ParametroSet paramRetorno = new ParametroSet();
        Apoiado apoiado = new Apoiado(param.getString("chave"));

        Statement st = conexao.getStatement();
        try {

            StringBuilder bui = new StringBuilder();

            // C and V read both layouts straight from their convenio row. A goes through the
            // patient's convenio for the regular layout and uses the patient's own lay_codigoapoio
            // for the support one.
            if ((apoiado.getTipoFilial().equalsIgnoreCase("C")) || (apoiado.getTipoFilial().equalsIgnoreCase("V"))) {

                bui.append("select a.lay_codigo, b.lay_cabec, a.lay_codigoapoio, c.lay_cabec as lay_cabecapoio");
                bui.append(", a.con_apoiomudamodelo as mudaModelo");
                bui.append(" from convenios a ");
                bui.append(" left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo = b.lay_codigo");
                bui.append(" left join layout c on a.fil_codigo = c.fil_codigo and a.lay_codigoapoio = c.lay_codigo");
                bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and a.con_codigo = ").append(apoiado.getCodigo());

            } else {

                bui.append("select b.lay_codigo, c.lay_cabec, a.lay_codigoapoio, d.lay_cabec as lay_cabecapoio");
                bui.append(", a.pac_apoiomudamodelo as mudaModelo");
                bui.append(" from paciente a");
                bui.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo");
                bui.append(" left join layout c on a.fil_codigo = c.fil_codigo and b.lay_codigo = c.lay_codigo");
                bui.append(" left join layout d on a.fil_codigo = d.fil_codigo and a.lay_codigoapoio = d.lay_codigo");
                bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and a.pac_codigo = ").append(apoiado.getCodigo());
            }

            ResultSet rs = conexao.executeQuery(st, bui.toString());
            if (rs.next()) {

                // The support layout, when set, takes precedence over the regular one
                int codigo = rs.getObject("lay_codigoapoio") != null ? rs.getInt("lay_codigoapoio") : rs.getInt("lay_codigo");
                String layout = rs.getObject("lay_codigoapoio") != null ? rs.getString("lay_cabecapoio") : rs.getString("lay_cabec");
                // mudaModelo comes from con_apoiomudamodelo or pac_apoiomudamodelo and is passed
                // on as text in permissao. With no matching row the reply stays empty, with no
                // codigo, layout or permissao.
                String permissao = rs.getString("mudaModelo");

                paramRetorno.setInt("codigo", codigo);
                paramRetorno.setString("layout", layout);
                paramRetorno.setString("permissao", permissao);
            }

        } finally {
            conexao.fecharStatement(st);
        }

        return paramRetorno;
    }


    /**
     * Returns the highest req_codigoapoiado this apoiado already sent, compared as integers, or
     * -1. Example: stored codes 7, 12 and 9 give 12, where a text comparison would have given 9.
     * The SQL cast needs the matching codes to be numeric text.
     */
    public ParametroSet getMaiorCodigoRequisicao(ParametroSet param) throws Exception {

        ParametroSet paramRetorno = new ParametroSet();
        Apoiado apoiado = new Apoiado(param.getString("chave"));

        Statement st = conexao.getStatement();
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("select max(cast(req_codigoapoiado as integer)) from requisicao ");
            sql.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
            if ((apoiado.getTipoFilial().equalsIgnoreCase("C")) || (apoiado.getTipoFilial().equalsIgnoreCase("V"))) {
                sql.append(" and con_codigo = ").append(apoiado.getCodigo());
            } else {
                sql.append(" and pac_codigo = ").append(apoiado.getCodigo());
            }
            sql.append(" and req_codigoapoiado <> '' and req_codigoapoiado is not null ");

            ResultSet rs = conexao.executeQuery(st, sql);
            // The value travels as an int; -1 covers both no row and a maximum that
            // Funcoes.isNumeric does not accept.
            paramRetorno.setInt("requisicao", (rs.next() && Funcoes.isNumeric(rs.getString(1))) ? Integer.parseInt(rs.getString(1)) : -1);

        } finally {
            conexao.fecharStatement(st);
        }

        return paramRetorno;
    }


    /**
     * Only C and V have patients coded by the apoiado; type A gets an empty reply. The value stays
     * text and defaults to 0, unlike the -1 of getMaiorCodigoRequisicao.
     */
    public ParametroSet getMaiorCodigoPaciente(ParametroSet param) throws Exception {

        ParametroSet paramRetorno = new ParametroSet();

        Apoiado apoiado = new Apoiado(param.getString("chave"));
        if ((apoiado.getTipoFilial().equalsIgnoreCase("C")) || (apoiado.getTipoFilial().equalsIgnoreCase("V"))) {

            Statement st = conexao.getStatement();
            try {

                StringBuilder sql = new StringBuilder();
                sql.append("select max(cast(pac_codigoapoiado as integer)) from paciente");
                sql.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                sql.append(" and con_codigo = ").append(apoiado.getCodigo());
                sql.append(" and pac_codigoapoiado  <> '' and pac_codigoapoiado  is not null");
                ResultSet rs = conexao.executeQuery(st, sql);
                paramRetorno.setString("paciente", (rs.next() && Funcoes.isNumeric(rs.getString(1))) ? rs.getString(1) : "0");

            } finally {
                conexao.fecharStatement(st);
            }
        }

        return paramRetorno;
    }

	
	/**
	 * Only the first connection fills the list; later calls return an empty materiais list, since
	 * no exportaapoio delta is read for this table.
	 */
	public ParametroSet getMaterialColeta(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> materiais = new ArrayList<>();
		Statement st = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				String sql = "select mco_codigo, mco_descricao, mco_abreviatura, mco_solicitarmat, mco_solicitararea from materialcoleta where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet mat = new ParametroSet();
					mat.setInt("codigo", rs.getInt("mco_codigo"));
					mat.setString("descricao", rs.getString("mco_descricao"));
					mat.setString("abreviatura", rs.getString("mco_abreviatura"));
					mat.setBoolean("solicitarMaterial", rs.getBoolean("mco_solicitarmat"));
					mat.setBoolean("solicitarArea", rs.getBoolean("mco_solicitararea"));
					materiais.add(mat);
				}
			}
		} finally {
			this.conexao.fecharStatement(st);
		}

		paramRetorno.setListParam("materiais", materiais);
		return paramRetorno;
	}


	/**
	 * On the first connection indicacao and interacao pass through StringUtil.tratarEntidadesHTML;
	 * delta values are copied exactly as they come from the operation text, and mto_codigo must be
	 * numeric there.
	 */
	public ParametroSet getMedicamentos(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> medicamentos = new ArrayList<>();

		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();
		try {

			if (primeiraConexao) {
				String sql = "select mto_codigo, mto_descricao, mto_fabricante, mto_indicacao, mto_interacao from medicamentos where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet medicamento = new ParametroSet();
					medicamento.setInt("codigo", rs.getInt("mto_codigo"));
					medicamento.setString("descricao", rs.getString("mto_descricao"));
					medicamento.setString("fabricante", rs.getString("mto_fabricante"));
					medicamento.setString("indicacao", StringUtil.tratarEntidadesHTML(rs.getString("mto_indicacao")));
					medicamento.setString("interacao", StringUtil.tratarEntidadesHTML(rs.getString("mto_interacao")));
					medicamentos.add(medicamento);
				}
			} else {
				String op = getOperacao(st, st2, apoiado, "medicamentos", false);
				for (String s : StringUtil.getValores(op, "medicamento")) {
					ParametroSet medicamento = new ParametroSet();
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("mto_codigo")) {
							medicamento.setInt("codigo", Integer.valueOf(valor));
						} else if (campo.equalsIgnoreCase("mto_descricao")) {
							medicamento.setString("descricao", valor);
						} else if (campo.equalsIgnoreCase("mto_fabricante")) {
							medicamento.setString("fabricante", valor);
						} else if (campo.equalsIgnoreCase("mto_indicacao")) {
							medicamento.setString("indicacao", valor);
						} else if (campo.equalsIgnoreCase("mto_interacao")) {
							medicamento.setString("interacao", valor);
						}
					}
					medicamentos.add(medicamento);
				}
				this.conexao.arquivaSQL();
			}
		} finally {
			this.conexao.fecharStatement(st);
			this.conexao.fecharStatement(st2);
		}
		paramRetorno.setListParam("medicamentos", medicamentos);
		return paramRetorno;
	}


	/**
	 * The first connection sends either the whole medico table (importarTodos) or only the
	 * physicians already used on this apoiado's requisitions, one row each. The delta path also
	 * appends the default physician from the local parameters whenever that physician exists in
	 * the filial.
	 */
	public ParametroSet getMedicos(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		boolean importarTodos = param.getBoolean("importarTodos");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> medicos = new ArrayList<>();
		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				StringBuilder bui = new StringBuilder();
				if (importarTodos) {
					bui.append("select med_nome, med_conselho, med_crm, med_uf from medico");
					bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
				} else {
					// Requisitions whose physician has no medico row still produce a group through
					// the left join, with all four physician fields null.
					bui.append("select b.med_conselho,  b.med_crm, b.med_uf, b.med_nome");
					bui.append(" from requisicao a");
					bui.append(" left join medico b on a.fil_codigo = b.fil_codigo");
					bui.append(" and a.med_conselho = b.med_conselho");
					bui.append(" and a.med_crm = b.med_crm");
					bui.append(" and a.med_uf = b.med_uf");
					bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
					if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
						bui.append(" and a.pac_codigo = ").append(apoiado.getCodigo());
					} else {
						bui.append(" and a.con_codigo = ").append(apoiado.getCodigo());
					}
					bui.append(" group by b.med_conselho,  b.med_crm, b.med_uf, b.med_nome");
				}
				ResultSet rs = this.conexao.executeQuery(st, bui.toString());
				while (rs.next()) {
					ParametroSet med = new ParametroSet();
					med.setString("nome", rs.getString("med_nome"));
					med.setString("conselho", rs.getString("med_conselho"));
					med.setString("crm", rs.getString("med_crm"));
					med.setString("uf", rs.getString("med_uf"));
					medicos.add(med);
				}
			} else {
				String op = getOperacao(st, st2, apoiado, "medico", false);
				for (String s : StringUtil.getValores(op, "medico")) {
					ParametroSet med = new ParametroSet();
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("med_nome")) {
							med.setString("nome", valor);
						} else if (campo.equalsIgnoreCase("med_conselho")) {
							med.setString("conselho", valor);
						} else if (campo.equalsIgnoreCase("med_crm")) {
							med.setString("crm", valor);
						} else if (campo.equalsIgnoreCase("med_uf")) {
							med.setString("uf", valor);
						}
					}
					medicos.add(med);
				}
				// medicoCrmPadraoRMI, medicoUFPadraoRMI and medicoConselhoPadraoRMI name the same
				// default physician that enviarLote writes on requisitions whose physician is not
				// imported, so the client can resolve it.
				String sql = "select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = " + apoiado.getCodigoFilial() + " and med_crm = '" + ParametrosLocais.getParametro("medicoCrmPadraoRMI") + "' and med_uf = '" + ParametrosLocais.getParametro("medicoUFPadraoRMI") + "' and med_conselho = '" + ParametrosLocais.getParametro("medicoConselhoPadraoRMI") + "'";
				ResultSet rs = this.conexao.executeQuery(st, sql);
				if (rs.next()) {
					ParametroSet med = new ParametroSet();
					med.setString("nome", rs.getString("med_nome"));
					med.setString("conselho", rs.getString("med_conselho"));
					med.setString("crm", rs.getString("med_crm"));
					med.setString("uf", rs.getString("med_uf"));
					medicos.add(med);
				}
				this.conexao.arquivaSQL();
			}
		} finally {
			this.conexao.fecharStatement(st);
			this.conexao.fecharStatement(st2);
		}
		paramRetorno.setListParam("medicos", medicos);
		return paramRetorno;
	}


	/**
	 * Only C and V have convenio messages. Each unsent message is returned once: it is flagged
	 * cme_exportado right after being read. On any failure anulaSQL runs and the original
	 * exception is rethrown; a type A apoiado gets an empty reply.
	 */
	public ParametroSet getMensagens(ParametroSet param) throws Exception {
		ParametroSet paramRetorno = new ParametroSet();
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
			Statement st = this.conexao.getStatement();
			Statement st2 = this.conexao.getStatement();
			try {
				List<ParametroSet> mensagens = new ArrayList<>();
				// order by cme_codigo delivers the messages in code order, lowest first.
				String sql = "select cme_codigo, cme_data, cme_mensagem, cme_titulo from conveniomensagem where fil_codigo = " + apoiado.getCodigoFilial() + " and con_codigo = " + apoiado.getCodigo() + " and cme_exportado = false order by cme_codigo";
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet paramMensagem = new ParametroSet();
					// cme_data must not be null, since getTime is called on the timestamp; the
					// java.util.Date copy keeps the time of day.
					paramMensagem.setDate("data", new Date(rs.getTimestamp("cme_data").getTime()));
					paramMensagem.setString("titulo", rs.getString("cme_titulo"));
					paramMensagem.setString("texto", rs.getString("cme_mensagem"));
					mensagens.add(paramMensagem);
					// The update runs on st2 because st still holds the message cursor; running it
					// on st would end the loop early.
					sql = "update conveniomensagem set cme_exportado = true where fil_codigo = " + apoiado.getCodigoFilial() + " and cme_codigo = " + rs.getString("cme_codigo") + " and con_codigo = " + apoiado.getCodigo();
					this.conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st2, sql, true);
				}
				this.conexao.arquivaSQL();
				paramRetorno.setListParam("mensagens", mensagens);
				} catch (Exception exception) {
			
			try {
				this.conexao.anulaSQL();
				} catch (Exception exception1) {
				// a falha ao desfazer não substitui o erro original
			}
			throw exception;
			} finally {
				this.conexao.fecharStatement(st2);
				this.conexao.fecharStatement(st);
				}
		}
		return paramRetorno;
	}


	/**
	 * Like getMaterialColeta, only the first connection fills metodos; later calls answer an empty
	 * list.
	 */
	public ParametroSet getMetodos(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> metodos = new ArrayList<>();
		Statement st = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				String sql = "select met_codigo, met_descricao from metodologia where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet met = new ParametroSet();
					met.setInt("codigo", rs.getInt("met_codigo"));
					met.setString("descricao", rs.getString("met_descricao"));
					metodos.add(met);
				}
			}
		} finally {
			this.conexao.fecharStatement(st);
		}
		paramRetorno.setListParam("metodos", metodos);
		return paramRetorno;
	}


	/**
	 * Reads the rel_xml of the report identified by
	 * RelatorioConferenciaEnviados.getModuloAcesso(); the row must exist, because the value is
	 * read right after next() without testing its result.
	 */
	public ParametroSet getModeloRelatorio() throws Exception {
		ParametroSet paramRetorno = new ParametroSet();
		Statement st = this.conexao.getStatement();
		try {
			String sql = "select rel_xml from relatoriosistema where rel_codigo = " + RelatorioConferenciaEnviados.getModuloAcesso();
			ResultSet rs = this.conexao.executeQuery(st, sql);
			rs.next();
			paramRetorno.setString("relatorio", rs.getString("rel_xml"));
		} finally {
			this.conexao.fecharStatement(st);
		}
		return paramRetorno;
	}


	/**
	 * Reads the first parametros row only; with no row the reply is empty.
	 */
	public ParametroSet getParametrosGerais() throws SQLException {
		ParametroSet paramRetorno = new ParametroSet();
		Statement st = this.conexao.getStatement();
		try {
			String sql = "select lay_codigo, par_uppercase, par_buscacpf, par_needconferencia, par_ordenarsetor, par_obrigadosagem, par_mascarafone from parametros";
			ResultSet rs = null;
			try {
				rs = st.executeQuery(sql);
				if (rs.next()) {
					paramRetorno.setInt("layout", rs.getInt("lay_codigo"));
					paramRetorno.setBoolean("upperCase", rs.getBoolean("par_uppercase"));
					paramRetorno.setBoolean("buscaCPF", rs.getBoolean("par_buscacpf"));
					paramRetorno.setBoolean("conferencia", rs.getBoolean("par_needconferencia"));
					paramRetorno.setBoolean("ordenarSetor", rs.getBoolean("par_ordenarsetor"));
					paramRetorno.setBoolean("obrigaDosagem", rs.getBoolean("par_obrigadosagem"));
					// mascara is never null in the reply: a value that DBUtil.campoNull flags
					// becomes an empty string.
					paramRetorno.setString("mascara", (DBUtil.campoNull(rs.getString("par_mascarafone"))) ? "" : rs.getString("par_mascarafone"));
				}
			} finally {
				if (rs != null)
					rs.close();
			}
		} finally {
			this.conexao.fecharStatement(st);
		}
		return paramRetorno;
	}


	/**
	 * Times leave as HH:mm on both paths. The first connection formats the stored timestamps; the
	 * delta path collects each campo first and formats after the loop, so the order of fields
	 * inside an operation does not matter.
	 */
	public ParametroSet getPrazoEntrega(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> prazos = new ArrayList<>();

		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				String sql = "select prz_codigo, prz_descricao, prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, prz_horasaidasabado  from prazoentrega where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet prazo = new ParametroSet();
					prazo.setInt("codigo", rs.getInt("prz_codigo"));
					prazo.setString("descricao", rs.getString("prz_descricao"));
					prazo.setString("prazo", rs.getString("prz_prazo"));
					prazo.setInt("dias", rs.getInt("prz_dias"));
					prazo.setString("horaEntrada", Funcoes.formataData("HH:mm", rs.getTimestamp("prz_horaentrada")));
					prazo.setString("horaSaida", Funcoes.formataData("HH:mm", rs.getTimestamp("prz_horasaida")));
					prazo.setString("horaSaidaSabado", Funcoes.formataData("HH:mm", rs.getTimestamp("prz_horasaidasabado")));
					prazos.add(prazo);
				}
			} else {
				String op = getOperacao(st, st2, apoiado, "prazoentrega", false);
				for (String s : StringUtil.getValores(op, "prazoentrega")) {
					ParametroSet prazo = new ParametroSet();
					String prazoPrazo = "";
					int dias = 0;
					String horaEntrada = "";
					String horaSaida = "";
					String horaSaidaSabado = "";
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("prz_codigo")) {
							prazo.setInt("codigo", Integer.valueOf(valor));
						} else if (campo.equalsIgnoreCase("prz_descricao")) {
							prazo.setString("descricao", valor);
						} else if (campo.equalsIgnoreCase("prz_prazo")) {
							prazoPrazo = valor;
						} else if (campo.equalsIgnoreCase("prz_dias") && !Funcoes.textoVazio(valor) && !valor.equals("null")) {
							dias = Integer.valueOf(valor);
						} else if (campo.equalsIgnoreCase("prz_horaentrada")) {
							horaEntrada = valor;
						} else if (campo.equalsIgnoreCase("prz_horasaida")) {
							horaSaida = valor;
						} else if (campo.equalsIgnoreCase("prz_horasaidasabado")) {
							horaSaidaSabado = valor;
						}

					}
					prazo.setString("prazo", prazoPrazo);
					prazo.setInt("dias", dias);
					// Each time is parsed and formatted again with HH:mm, so the client always
					// gets that pattern; an empty value or the text null, in any letter case,
					// gives an empty string.
					prazo.setString("horaEntrada", (!Funcoes.textoVazio(horaEntrada) && (!horaEntrada.equalsIgnoreCase("null"))) ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaEntrada)) : "");
					prazo.setString("horaSaida", (!Funcoes.textoVazio(horaSaida) && (!horaSaida.equalsIgnoreCase("null"))) ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaida)) : "");
					prazo.setString("horaSaidaSabado", (!Funcoes.textoVazio(horaSaidaSabado) && (!horaSaidaSabado.equalsIgnoreCase("null"))) ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaidaSabado)) : "");
					prazos.add(prazo);
				}
				this.conexao.arquivaSQL();
			}
		} finally {
			this.conexao.fecharStatement(st);
			this.conexao.fecharStatement(st2);
		}
		paramRetorno.setListParam("prazos", prazos);
		return paramRetorno;
	}


	/**
	 * Recipients carry a float capacidade and the unm_codigo of their unit, the same codes sent by
	 * getUnidadesMedida.
	 */
	public ParametroSet getRecipientes(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> recipientes = new ArrayList<>();
		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				String sql = "select rec_codigo, rec_descricao, rec_tipo, rec_capacidade, unm_codigo from recipientes where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet rec = new ParametroSet();
					rec.setInt("codigo", rs.getInt("rec_codigo"));
					rec.setString("descricao", rs.getString("rec_descricao"));
					rec.setString("tipo", rs.getString("rec_tipo"));
					rec.setFloat("capacidade", rs.getFloat("rec_capacidade"));
					rec.setString("unidade", rs.getString("unm_codigo"));
					recipientes.add(rec);
				}
			} else {
				String op = getOperacao(st, st2, apoiado, "recipientes", false);
				for (String s : StringUtil.getValores(op, "recipiente")) {
					ParametroSet rec = new ParametroSet();
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("rec_codigo")) {
							rec.setInt("codigo", Integer.valueOf(valor));
						} else if (campo.equalsIgnoreCase("rec_descricao")) {
							rec.setString("descricao", valor);
						} else if (campo.equalsIgnoreCase("rec_tipo")) {
							rec.setString("tipo", valor);
						} else if (campo.equalsIgnoreCase("rec_capacidade") && !Funcoes.textoVazio(valor) && !valor.equals("null")) {
							rec.setFloat("capacidade", Float.valueOf(valor));
						} else if (campo.equalsIgnoreCase("unm_codigo")) {
							rec.setString("unidade", valor);
						}
					}
					recipientes.add(rec);
				}
				this.conexao.arquivaSQL();
			}
		} finally {
			this.conexao.fecharStatement(st);
			this.conexao.fecharStatement(st2);
		}
		paramRetorno.setListParam("recipientes", recipientes);
		return paramRetorno;
	}

	
	/**
	 * Setores follow the full-or-delta pattern; delta elements are named setor while the table
	 * given to getOperacao is setores, and set_codigo must be numeric there.
	 */
	public ParametroSet getSetores(ParametroSet param) throws Exception{
	        Apoiado apoiado = new Apoiado(param.getString("chave"));

        boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> setores = new ArrayList<ParametroSet>();
		
		String op,sql,campo,valor;
		ParametroSet setor;
		ResultSet rs;
		
		Statement st  = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		try {
			
			if ( primeiraConexao ) { //Enviando todo cadastro geral dos setores.
				sql = "select set_codigo, set_descricao, set_responsavel, set_cor, set_sigla from setores where fil_codigo = " + apoiado.getCodigoFilial();
				rs = conexao.executeQuery(st, sql);
				while (rs.next()){
					setor = new ParametroSet();
					setor.setInt("codigo",rs.getInt("set_codigo"));
					setor.setString("descricao",rs.getString("set_descricao"));
					setor.setString("responsavel",rs.getString("set_responsavel"));
					setor.setString("cor",rs.getString("set_cor"));
					setor.setString("sigla",rs.getString("set_sigla"));
					setores.add(setor);
				}
			}
			else { //Pegar as informações relativas das ultimas inclusões/alterações de setores.
			
				op = this.getOperacao(st,st2,apoiado,"setores",false);
				for ( String v: StringUtil.getValores(op,"setor") ){
					setor = new ParametroSet();
					
					for ( String c: StringUtil.getValores(v,"campo") ){
						campo = StringUtil.getValor(c,"nome");
						valor = StringUtil.getValor(c,"valor");
						
						if ( campo.equalsIgnoreCase("set_codigo") )	
							setor.setInt("codigo",Integer.valueOf(valor));
						else if ( campo.equalsIgnoreCase("set_descricao") )
							setor.setString("descricao",valor);
						else if ( campo.equalsIgnoreCase("set_responsavel") )
							setor.setString("responsavel",valor);
						else if ( campo.equalsIgnoreCase("set_cor") )
							setor.setString("cor",valor);
						else if ( campo.equalsIgnoreCase("set_sigla") )
							setor.setString("sigla",valor);
					}
					
					setores.add(setor);
				}
				
				conexao.arquivaSQL();
			}	
		}
		finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}
		
		paramRetorno.setListParam("setores",setores);
		
		return paramRetorno;
	}

	
	/**
	 * Validates and describes the apoiado addressed by codigoFilial and codigo. The client code
	 * check must pass, the filial must be flagged fil_apoio, and the convenio or patient must be
	 * enabled for support; only then is an apoiado entry with validado true returned. Otherwise
	 * the reply has no apoiado key. A positive codigoLote also asks whether that lot already
	 * exists.
	 */
	public ParametroSet getApoiado(ParametroSet param) throws Exception {
		StringBuilder bui;
		ParametroSet paramResposta;
		int filial,codigo,codigoLote;
		Statement st;
		ResultSet rs;
		paramResposta = new ParametroSet();
		
		filial = param.getInt("codigoFilial");
		codigo = param.getInt("codigo");
		
		// -1 means no lot question; only a positive codigoLote triggers the loteexiste lookup
		// further down.
		codigoLote =  -1;
		
		if(param.getInt("codigoLote") != null)
			codigoLote =  param.getInt("codigoLote");
		
		st = conexao.getStatement();
		try {
			// The encrypted client code from the request must be this server's own client code as
			// encriptar writes it. Otherwise nothing is queried, also when no code is stored.
			if(StringUtil.encriptar(this.getCodigoCliente(st)).equals(param.getString("codigoCliente"))){
				bui = new StringBuilder();
				bui.append("select fil_descricao, fil_tipobase from filiais_postocoleta");
				bui.append(" where fil_codigo = ").append(filial).append(" and fil_apoio = true");
				
				rs = conexao.executeQuery(st, bui.toString());
				if (rs.next()){
					
					ParametroSet paramApoiado = new ParametroSet();
					String tipoFilial = rs.getString("fil_tipobase");
					paramApoiado.setString("tipoFilial",tipoFilial);
					
					// C and V need a convenio flagged con_labapoio; dias, the exam limit and both
					// label flags come from that convenio.
					if ( tipoFilial.equalsIgnoreCase("C") || tipoFilial.equalsIgnoreCase("V") ){ //Se for postocoleta
						
						bui.setLength(0);
						bui.append("select con_razao, con_apoiodias, con_nrexames, con_bloquearlaudoapoio, con_solicitarcaixaapoio");
						bui.append(" from convenios");
						bui.append(" where fil_codigo = ").append(filial);
						bui.append(" and con_codigo = ").append(codigo);
						bui.append(" and con_labapoio = true");
						
						rs = conexao.executeQuery(st, bui.toString());
						if (rs.next()){
							paramApoiado.setBoolean("validado",true);
							paramApoiado.setString("nome",rs.getString("con_razao"));
							paramApoiado.setInt("dias",rs.getInt("con_apoiodias"));
							paramApoiado.setInt("qtMaximaExames", rs.getInt("con_nrexames"));
							paramApoiado.setBoolean("bloquearLaudo", rs.getBoolean("con_bloquearlaudoapoio"));
							paramApoiado.setBoolean("solicitarCaixa", rs.getBoolean("con_solicitarcaixaapoio"));
							
							bui.setLength(0);
							bui.append("select max(lot_codigo) as ultimoLote from loteapoio");
							bui.append(" where fil_codigo = ").append(filial);
							bui.append(" and con_codigo = ").append(codigo);
							
							rs = conexao.executeQuery(st, bui.toString());
							// max() returns one row even when no lot exists; its NULL reads as 0
							// through getInt, so ultimoLote is 0 for an apoiado that never sent a
							// lot.
							paramApoiado.setInt("ultimoLote",rs.next() ? rs.getInt("ultimoLote") : 0);
							
							if(codigoLote > 0){
								bui.setLength(0);
								bui.append("select 1 as lote from loteapoio ");
								bui.append(" where fil_codigo = ").append(filial);
								bui.append("   and con_codigo = ").append(codigo);
								bui.append("   and lot_codigo = ").append(codigoLote);
								rs = conexao.executeQuery(st, bui.toString());
								logger.log(Level.INFO, "===================>>>>>> Consultando lote existente: " + codigoLote + "\n" + bui.toString());
								// Example: codigoLote 15 with a loteapoio row 15 for this convenio
								// gives loteexiste true; without such a row it is false.
								paramApoiado.setBoolean("loteexiste", rs.next()? true : false);
								logger.log(Level.INFO, "===================>>>>>> Resultado da consulta do lote: " + paramApoiado.getBoolean("loteexiste"));
							}
							
							paramResposta.setParametroSet("apoiado",paramApoiado);
						}
					}
					else if (tipoFilial.equalsIgnoreCase("A")){ //Se for paciente
					
						// A patient must be flagged both pac_labapoio and pac_conectalabapoio. The
						// exam limit and label flags come from the patient's convenio through the
						// left join and read as 0 and false when the patient has none.
						bui.setLength(0);
						bui.append("select a.pac_nome, a.pac_diasapoio, b.con_nrexames, b.con_bloquearlaudoapoio, b.con_solicitarcaixaapoio");
						bui.append(" from paciente a");
						bui.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo");
						bui.append(" where a.fil_codigo = ").append(filial);
						bui.append(" and a.pac_codigo = ").append(codigo);
						bui.append(" and a.pac_labapoio = true and a.pac_conectalabapoio = true");
						
						rs = conexao.executeQuery(st, bui.toString());
						if (rs.next()){
							paramApoiado.setBoolean("validado",true);
							paramApoiado.setString("nome",rs.getString("pac_nome"));
							paramApoiado.setInt("dias",rs.getInt("pac_diasapoio"));
							paramApoiado.setInt("qtMaximaExames", rs.getInt("con_nrexames"));
							paramApoiado.setBoolean("bloquearLaudo", rs.getBoolean("con_bloquearlaudoapoio"));
							paramApoiado.setBoolean("solicitarCaixa", rs.getBoolean("con_solicitarcaixaapoio"));
	
							bui.setLength(0);
							bui.append("select max(lot_codigo) as ultimoLote from loteapoio");
							bui.append(" where fil_codigo = ").append(filial);
							bui.append(" and pac_codigo = ").append(codigo);
							
							rs = conexao.executeQuery(st, bui.toString());
							paramApoiado.setInt("ultimoLote",rs.next() ? rs.getInt("ultimoLote") : 0);
							if(codigoLote > 0){
								bui.setLength(0);
								bui.append("select 1 as lote from loteapoio ");
								bui.append(" where fil_codigo = ").append(filial);
								bui.append("   and pac_codigo = ").append(codigo);
								bui.append("   and lot_codigo = ").append(codigoLote);
								rs = conexao.executeQuery(st, bui.toString());
								paramApoiado.setBoolean("loteexiste", rs.next()? true : false);
							}
								
												
							paramResposta.setParametroSet("apoiado",paramApoiado);
						}
					}
				}
				rs.close();
			}		
		} 
		finally {
			conexao.fecharStatement(st);
		}

		return paramResposta;
	}

	
	/**
	 * Sends every user with a signature, compressed with StringUtil.compactar; codigo and nome
	 * travel as text.
	 */
	public ParametroSet getUsuarios(ParametroSet param) throws Exception {
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> users = new ArrayList<ParametroSet>();
		
		String sql;
		ResultSet rs;
		ParametroSet user;
	
		Statement st = conexao.getStatement();
		try {
			// The <> '' filter also drops NULL signatures, because a comparison with NULL is never
			// true in SQL.
			sql = "select usr_codigo, usr_nome, usr_assinatura from usuario where usr_assinatura <> ''";
			rs = conexao.executeQuery(st, sql);
			
			while (rs.next()){
				user = new ParametroSet();
				user.setString("codigo", rs.getString("usr_codigo"));
				user.setString("nome", rs.getString("usr_nome"));
				user.setString("assinatura", StringUtil.compactar(rs.getString("usr_assinatura")));
				users.add(user);
			}
			
			paramRetorno.setListParam("usuarios",users);
		} 
		finally {
			conexao.fecharStatement(st);
		}
	
		return paramRetorno;
	}

	
	/**
	 * Sends full patient records: for A the apoiado itself, for C and V the patients named in
	 * pending paciente operations. One PreparedStatement is rebound for each code. codigo carries
	 * the apoiado's own code and codigoServidor the local pac_codigo. arquivaSQL runs after all
	 * patients were read; on failure anulaSQL runs and the exception is rethrown.
	 */
	public ParametroSet getPacientes(ParametroSet param) throws Exception {

                Apoiado apoiado = new Apoiado(param.getString("chave"));
                ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> pacientes = new ArrayList<ParametroSet>();

		String l,v;
		List<Integer> codigosPacParaEnviar;
		ParametroSet pac;
		ParametroSet conv;
		ResultSet rs;
		List<ParametroSet> responsaveis;
		ParametroSet resp;

		PreparedStatement pst;		
		Statement st  = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		try {
			
			codigosPacParaEnviar = new ArrayList<Integer>();
			
			if (apoiado.getTipoFilial().equalsIgnoreCase("A")) { //Se for paciente.
				// Type A consults no exportaapoio operation: its own patient code is always the
				// only one sent.
				codigosPacParaEnviar.add(Integer.valueOf(apoiado.getCodigo()));
			}
			else  {
				l = this.getOperacao(st,st2,apoiado,"paciente",false);
				for( String s: StringUtil.getValores(l,"paciente") ){ 
					v = StringUtil.getValor(s,"codigo");
					// Each queued code must be numeric; Integer.valueOf throws otherwise, and the
					// catch below runs anulaSQL before rethrowing.
					codigosPacParaEnviar.add(Integer.valueOf(v));
				}
			}

			StringBuilder buf2 = new StringBuilder();
			buf2.append("select a.pac_codigo, a.bai_codigo, a.pac_nome, a.pac_sexo, ");
			buf2.append("a.pac_datanasc, a.pac_vip, a.pac_grpsangue, a.pac_fatorrh, a.pac_fatordu, ");
			buf2.append("a.pac_cor, a.pac_observ, a.pac_dadoclinico, a.pac_peso, a.pac_altura, ");
			buf2.append("a.pac_matricconv, a.pac_titularconv, a.pac_profissao, a.pac_fumante, ");
			buf2.append("a.pac_diabetico, a.pac_rg, a.pac_cpf, a.pac_estcivil, a.pac_numfilho, ");
			buf2.append("a.pac_dum, a.cid_codigo, a.pac_fax, a.pac_celular, ");
			buf2.append("a.pac_fonecomercial, a.pac_fone, a.pac_cep, a.pac_complemento, a.pac_tipologradouroendereco, a.pac_endereco, a.pac_numeroendereco, a.pac_email, a.pac_anomes, a.pac_idade, a.con_codigo, ");
			buf2.append("a.med_conselho, a.med_crm, a.med_uf, a.pac_fonecontato, a.pac_nomecontato, ");
			buf2.append("a.pac_mae, a.pac_pai, a.pac_maladireta, a.pac_senhaweb, a.pac_codigoapoiado, ");
			buf2.append("a.pac_razaosocial, a.pac_cnpj, a.pac_sif, b.con_codigo, b.con_cnpjcpf, b.con_fantasia, ");
			buf2.append("a.pac_proprietario, a.pac_pelagem, a.epc_codigo, a.rac_codigo ");
			buf2.append("from paciente a ");
			buf2.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
			buf2.append("where a.fil_codigo = ? and a.pac_codigo = ?");
			
			// For C and V a patient without pac_codigoapoiado is skipped, because codigo in the
			// reply must carry that code.
			if (!apoiado.getTipoFilial().equalsIgnoreCase("A")){
				buf2.append(" and a.pac_codigoapoiado is not null");
			}
			
			pst = conexao.getPreparedStatement(buf2.toString());
			for (Integer codigo: codigosPacParaEnviar) {
				pst.setInt(1, apoiado.getCodigoFilial());
				pst.setInt(2, codigo);
				rs = conexao.executeQuery(pst); 
				if( rs.next() ) {
					pac = new ParametroSet();
					pac.setString("codigo",rs.getString("pac_codigoapoiado"));
					pac.setLong("codigoServidor",rs.getLong("pac_codigo"));
					pac.setString("nome",rs.getString("pac_nome"));
					pac.setString("bairro",rs.getString("bai_codigo"));
					pac.setString("sexo",rs.getString("pac_sexo"));
					pac.setDate("nascimento",rs.getDate("pac_datanasc"));
					pac.setBoolean("vip",rs.getBoolean("pac_vip"));
					pac.setString("grupoSangue",rs.getString("pac_grpsangue"));
					pac.setString("fatorRH",rs.getString("pac_fatorrh"));
					pac.setString("fatorDU",rs.getString("pac_fatordu"));
					pac.setString("cor",rs.getString("pac_cor"));
					pac.setString("observacao",rs.getString("pac_observ"));
					pac.setString("dadosClinicos",rs.getString("pac_dadoclinico"));
					pac.setFloat("peso",rs.getFloat("pac_peso"));
					pac.setFloat("altura",rs.getFloat("pac_altura"));
					pac.setString("matriculaConvenio",rs.getString("pac_matricconv"));
					pac.setString("titularConvenio",rs.getString("pac_titularconv"));
					pac.setString("profissao",rs.getString("pac_profissao"));
					// fumante and diabetico are stored as S or N text; only S, in any letter case,
					// becomes true, matching how enviarPaciente writes them.
					pac.setBoolean("fumante",((rs.getString("pac_fumante") != null) && (rs.getString("pac_fumante").equalsIgnoreCase("S"))));
					pac.setBoolean("diabetico",((rs.getString("pac_diabetico") != null) && (rs.getString("pac_diabetico").equalsIgnoreCase("S"))));
					pac.setString("rg",rs.getString("pac_rg"));
					pac.setString("cpf",rs.getString("pac_cpf"));
					pac.setString("estadoCivil",rs.getString("pac_estcivil"));
					pac.setInt("numeroFilhos",rs.getInt("pac_numfilho"));
					pac.setDate("dum",rs.getDate("pac_dum"));
					pac.setInt("cidade",rs.getInt("cid_codigo"));
					pac.setString("fax",rs.getString("pac_fax"));
					pac.setString("celular",rs.getString("pac_celular"));
					pac.setString("foneComercial",rs.getString("pac_fonecomercial"));
					pac.setString("fone",rs.getString("pac_fone"));
					pac.setString("cep",rs.getString("pac_cep"));
					pac.setString("complemento",rs.getString("pac_complemento"));
					pac.setString("tipoLogradouro",rs.getString("pac_tipologradouroendereco"));
					pac.setString("endereco",rs.getString("pac_endereco"));
					pac.setString("numeroEndereco",rs.getString("pac_numeroendereco"));
					pac.setString("email",rs.getString("pac_email"));
					pac.setString("tipoIdade",rs.getString("pac_anomes"));
					pac.setInt("idade",rs.getInt("pac_idade"));
					pac.setInt("convenio",rs.getInt("con_codigo"));
					pac.setString("medicoConselho",rs.getString("med_conselho"));
					pac.setString("medicoCrm",rs.getString("med_crm"));
					pac.setString("medicoUf",rs.getString("med_uf"));
					pac.setString("foneContato",rs.getString("pac_fonecontato"));
					pac.setString("nomeContato",rs.getString("pac_nomecontato"));
					pac.setString("mae",rs.getString("pac_mae"));
					pac.setString("pai",rs.getString("pac_pai"));
					pac.setBoolean("malaDireta",rs.getBoolean("pac_maladireta"));
					pac.setString("razao",rs.getString("pac_razaosocial"));
					pac.setString("cnpj",rs.getString("pac_cnpj"));
					pac.setString("sif",rs.getString("pac_sif"));
					pac.setString("proprietario",rs.getString("pac_proprietario"));
					pac.setString("pelagem",rs.getString("pac_pelagem"));
					pac.setInt("especie",rs.getInt("epc_codigo"));
					pac.setInt("raca",rs.getInt("rac_codigo"));
					
					// Only type A gets the convenio block and the responsible entities; the entity
					// query is the same one getResponsaveis runs.
					if ( apoiado.getTipoFilial().equalsIgnoreCase("A") ) { //Se o tipo for paciente.
						conv = new ParametroSet();
						conv.setInt("codigo",rs.getInt("con_codigo"));
						conv.setString("fantasia",rs.getString("con_fantasia"));
						conv.setString("cnpjCpf",rs.getString("con_cnpjcpf"));
						pac.setParametroSet("convenio",conv);
						
						buf2.setLength(0);
						buf2.append("select a.ent_codigo, b.ent_razaosocial from pacienteentidade a");
						buf2.append(" left join entidade b on a.fil_codigo = b.fil_codigo and a.ent_codigo = b.ent_codigo");
						buf2.append(" where a.pac_codigo = ").append(rs.getLong("pac_codigo"));
						buf2.append(" and a.pen_responsavel = true and a.fil_codigo = ").append(apoiado.getCodigoFilial());
						
						// rs is reused for the responsaveis cursor on st while the patient cursor
						// belongs to pst; every patient field was read before this point.
						rs = conexao.executeQuery(st,buf2.toString());
						responsaveis = new ArrayList<ParametroSet>();
						while (rs.next()){
							resp = new ParametroSet();
							resp.setInt("codigo",rs.getInt("ent_codigo"));
							resp.setString("nome",rs.getString("ent_razaosocial"));
							responsaveis.add(resp);
						}
						pac.setListParam("responsaveis",responsaveis);
					}
					
					pacientes.add(pac);
				}
			}
			paramRetorno.setListParam("pacientes",pacientes);
			
			conexao.arquivaSQL();
		}
		catch (Exception ex) {
			// The error raised while undoing is swallowed so that the original exception reaches
			// the caller.
			try { conexao.anulaSQL(); } catch (Exception e) { }
			throw ex;
		} 
		finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}
		
		return paramRetorno;
	}


	/**
	 * Creates or updates the local copy of a patient sent by a C or V apoiado, keyed by the
	 * apoiado's own code in pac_codigoapoiado within the apoiado's convenio; type A callers get an
	 * empty reply. The reply's codigo is the local pac_codigo, which enviarArquivoImportacao
	 * stores as codigoApoio. Auto-copy and web export follow the write, then arquivaSQL; any
	 * failure runs anulaSQL and rethrows.
	 */
	public ParametroSet enviarPaciente(ParametroSet param) throws Exception {
		ParametroSet paramRetorno = new ParametroSet();
		Apoiado apoiado = new Apoiado(param.getString("chave"));

		// apoiado tem q ser Clinica ou Veterinária
		if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
			ParametroSet pac = param.getParametroSet("paciente");
			String filialString = String.valueOf(apoiado.getCodigoFilial());
			Long codigo = null;
			String codigoApoio = pac.getString("codigo");
			// The patient code may arrive as text or as a number; codigoApoioStr remembers which,
			// so the insert writes it back with setString or setLong. Example: a numeric 345 is
			// looked up as the text 345.
			boolean codigoApoioStr = true;
			if (codigoApoio == null) {
				codigoApoioStr = false;
				codigoApoio = String.valueOf(pac.getLong("codigo"));
			}
			Statement st = conexao.getStatement();
			Statement st1 = conexao.getStatement();
			try {
				String sql = "select pac_codigo from paciente where fil_codigo = " + apoiado.getCodigoFilial() + " and con_codigo = " + apoiado.getCodigo() + " and pac_codigoapoiado = '" + StringUtil.textoDB(codigoApoio) + "'";
				ResultSet rs = null;
				try {
					rs = st.executeQuery(sql);
					if (rs.next()) {
						codigo = rs.getLong("pac_codigo");
					}
				} finally {
					if (rs != null) {
						rs.close();
					}
				}
				// fazer a inclusão do cadastro do paciente apenas se for um novo
				// paciente
				if (codigo == null) {
					// A new patient takes the next paciente sequence value, which
					// DBUtil.formatarValorParaIntegracao turns into the stored pac_codigo, with
					// width 7 and a flag that is true unless the integration type is N. The raw
					// sequence value is still given to gravaAutoCopiaPaciente as the origin code.
					long codigoOrigemPaciente = Long.parseLong(DBUtil.getSequencia(st, "paciente", filialString));
					codigo = Long.parseLong(DBUtil.formatarValorParaIntegracao(filialString, String.valueOf(codigoOrigemPaciente),
							!ParametrosGerais.getTipoIntegracao().equals("N"), 7));
					StringBuilder buf = new StringBuilder();
					buf.append("insert into paciente (fil_codigo, pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
					buf.append("pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
					buf.append("pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
					buf.append("pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
					buf.append("pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
					buf.append("pac_dum, cid_codigo, pac_fax, pac_celular, ");
					buf.append("pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
					buf.append("pac_endereco, pac_tipologradouroendereco, pac_numeroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
					buf.append("med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
					buf.append("pac_mae, pac_pai, pac_maladireta, pac_codigoapoiado, usr_codigo, pac_senhaweb, ");
					buf.append("usr_codalteracao, pac_datahoraalteracao, pac_datahora, pac_proprietario, pac_pelagem, ");
					buf.append("epc_codigo, rac_codigo, pac_origemapoio) ");
					// Placeholders follow the column list one for one. pac_datahoraalteracao and
					// pac_datahora take current_timestamp and pac_origemapoio takes true directly,
					// so the set calls below skip them: 51 values, two timestamps, then four more.
					// Adding a column means adding a placeholder and a set call at the same
					// position.
					buf.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,");
					buf.append("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, current_timestamp, current_timestamp, ?,?,?,?, true)");
					PreparedStatement prst = conexao.getPreparedStatement(buf.toString());
					int i = 1;
					prst.setInt(i++, apoiado.getCodigoFilial());
					prst.setLong(i++, codigo);
					prst.setString(i++, pac.getString("bairro"));
					prst.setString(i++, pac.getString("nome"));
					prst.setString(i++, pac.getString("sexo"));
					// A missing birth date becomes SQL NULL; otherwise the java.util.Date is
					// wrapped as java.sql.Date for the date column. dum below follows the same
					// rule.
					prst.setDate(i++, pac.getDate("nascimento") != null ? new java.sql.Date(pac.getDate("nascimento").getTime()) : null);
					prst.setBoolean(i++, pac.getBoolean("vip"));
					prst.setString(i++, pac.getString("grupoSangue"));
					prst.setString(i++, pac.getString("fatorRH"));
					prst.setString(i++, pac.getString("fatorDU"));
					prst.setString(i++, pac.getString("cor"));
					prst.setString(i++, StringUtil.converteHtmlParaAcentos(pac.getString("observacao"), true));
					prst.setString(i++, StringUtil.converteHtmlParaAcentos(pac.getString("dadosClinicos"), true));
					// isNull tells an absent weight from 0, so a patient sent without weight is
					// stored as NULL rather than 0; altura works the same way.
					if (pac.isNull("peso")) {
						prst.setNull(i++, java.sql.Types.FLOAT);
					} else {
						prst.setFloat(i++, pac.getFloat("peso"));
					}
					if (pac.isNull("altura")) {
						prst.setNull(i++, java.sql.Types.FLOAT);
					} else {
						prst.setFloat(i++, pac.getFloat("altura"));
					}
					prst.setString(i++, pac.getString("matriculaConvenio"));
					prst.setString(i++, pac.getString("titularConvenio"));
					prst.setString(i++, pac.getString("profissao"));
					// Booleans from the client are stored as S or N text, the form getPacientes
					// reads back; an absent value becomes NULL.
					if (!pac.isNull("fumante")) {
						prst.setString(i++, pac.getBoolean("fumante") ? "S" : "N");
					} else {
						prst.setNull(i++, java.sql.Types.BOOLEAN);
					}
					if (!pac.isNull("diabetico")) {
						prst.setString(i++, pac.getBoolean("diabetico") ? "S" : "N");
					} else {
						prst.setNull(i++, java.sql.Types.BOOLEAN);
					}
					prst.setString(i++, pac.getString("rg"));
					prst.setString(i++, pac.getString("cpf"));
					prst.setString(i++, pac.getString("estadoCivil"));
					prst.setInt(i++, pac.getInt("numeroFilhos"));
					prst.setDate(i++, pac.getDate("dum") != null ? new java.sql.Date(pac.getDate("dum").getTime()) : null);
					// A missing value or 0 means no city, so NULL is stored instead of a reference to code
					// 0. Species and breed below follow the same rule.
					if (!pac.isNull("cidade") && pac.getInt("cidade") != 0) {
						prst.setInt(i++, pac.getInt("cidade").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					prst.setString(i++, pac.getString("fax"));
					prst.setString(i++, pac.getString("celular"));
					prst.setString(i++, pac.getString("foneComercial"));
					prst.setString(i++, pac.getString("fone"));
					prst.setString(i++, pac.getString("cep"));
					prst.setString(i++, pac.getString("complemento"));
					prst.setString(i++, pac.getString("endereco"));
					prst.setString(i++, pac.getString("tipoLogradouro"));
					prst.setString(i++, pac.getString("numeroEndereco"));
					prst.setString(i++, pac.getString("email"));
					prst.setString(i++, pac.getString("tipoIdade"));
					prst.setInt(i++, pac.getInt("idade"));
					prst.setInt(i++, apoiado.getCodigo());
					prst.setString(i++, pac.getString("medicoConselho"));
					prst.setString(i++, pac.getString("medicoCrm"));
					prst.setString(i++, pac.getString("medicoUf"));
					prst.setString(i++, pac.getString("foneContato"));
					prst.setString(i++, pac.getString("nomeContato"));
					prst.setString(i++, pac.getString("mae"));
					prst.setString(i++, pac.getString("pai"));
					prst.setBoolean(i++, pac.getBoolean("malaDireta"));
					if (codigoApoioStr) {
						prst.setString(i++, codigoApoio);
					} else {
						prst.setLong(i++, Long.parseLong(codigoApoio));
					}
					// The default user from the usuarioPadraoRMI parameter is recorded both as
					// creator and as last editor of a patient created this way.
					prst.setString(i++, ParametrosLocais.getParametro("usuarioPadraoRMI"));
					// Each new patient gets a fresh web password from Funcoes.gerarSenhaWeb; the
					// update branch does not touch pac_senhaweb.
					prst.setString(i++, Funcoes.gerarSenhaWeb());
					prst.setString(i++, ParametrosLocais.getParametro("usuarioPadraoRMI"));
					prst.setString(i++, pac.getString("proprietario"));
					prst.setString(i++, pac.getString("pelagem"));
					if (!pac.isNull("especie") && pac.getInt("especie") != 0) {
						prst.setInt(i++, pac.getInt("especie").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					if (!pac.isNull("raca") && pac.getInt("raca") != 0) {
						prst.setInt(i++, pac.getInt("raca").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					prst.execute();
					prst.close();
					// Both statements are free here because the lookup ResultSet was closed above;
					// st feeds the auto-copy and st1 the web export.
					Util.gravaAutoCopiaPaciente(filialString, String.valueOf(codigo), String.valueOf(codigoOrigemPaciente), true, st);
					Util.exportaWebPaciente(filialString, String.valueOf(codigo), true, st1);
				} else {
					// The update rewrites every client field and keeps pac_codigo,
					// pac_codigoapoiado, the creator and the web password. Both codes given to
					// gravaAutoCopiaPaciente are the existing pac_codigo, and the insert flag is
					// false.
					StringBuilder buf = new StringBuilder();
					buf.append("update paciente set ");
					buf.append("bai_codigo = ?, pac_nome = ?, pac_sexo = ?, pac_datanasc = ?, pac_vip = ?, pac_grpsangue = ?");
					buf.append(", pac_fatorrh = ?, pac_fatordu = ?, pac_cor = ?, pac_observ = ?, pac_dadoclinico = ?");
					buf.append(", pac_peso = ?, pac_altura = ?, pac_matricconv = ?, pac_titularconv = ?, pac_profissao = ?");
					buf.append(", pac_fumante = ?, pac_diabetico = ?, pac_rg = ?, pac_cpf = ?, pac_estcivil = ?, pac_numfilho = ?");
					buf.append(", pac_dum = ?, cid_codigo = ?, pac_fax = ?, pac_celular = ?, pac_fonecomercial = ?");
					buf.append(", pac_fone = ?, pac_cep = ?, pac_complemento = ?, pac_tipologradouroendereco = ?,  pac_endereco = ?, pac_numeroendereco = ?, pac_email = ?, pac_anomes = ?");
					buf.append(", pac_idade = ?, med_conselho = ?, med_crm = ?, med_uf = ?, pac_fonecontato = ?");
					buf.append(", pac_nomecontato = ?, pac_mae = ?, pac_pai = ?, pac_maladireta = ?");
					buf.append(", usr_codalteracao = ?, pac_datahoraalteracao = current_timestamp");
					buf.append(", pac_proprietario = ?, pac_pelagem = ?, epc_codigo = ?, rac_codigo = ?, pac_origemapoio = true");
					buf.append(" where fil_codigo = ? and pac_codigo = ? ");
					PreparedStatement prst = conexao.getPreparedStatement(buf.toString());
					int i = 1;
					prst.setString(i++, pac.getString("bairro"));
					prst.setString(i++, pac.getString("nome"));
					prst.setString(i++, pac.getString("sexo"));
					prst.setDate(i++, pac.getDate("nascimento") != null ? new java.sql.Date(pac.getDate("nascimento").getTime()) : null);
					prst.setBoolean(i++, pac.getBoolean("vip"));
					prst.setString(i++, pac.getString("grupoSangue"));
					prst.setString(i++, pac.getString("fatorRH"));
					prst.setString(i++, pac.getString("fatorDU"));
					prst.setString(i++, pac.getString("cor"));
					prst.setString(i++, pac.getString("observacao"));
					prst.setString(i++, pac.getString("dadosClinicos"));
					if (pac.isNull("peso")) {
						prst.setNull(i++, java.sql.Types.FLOAT);
					} else {
						prst.setFloat(i++, pac.getFloat("peso"));
					}
					if (pac.isNull("altura")) {
						prst.setNull(i++, java.sql.Types.FLOAT);
					} else {
						prst.setFloat(i++, pac.getFloat("altura"));
					}
					prst.setString(i++, pac.getString("matriculaConvenio"));
					prst.setString(i++, pac.getString("titularConvenio"));
					prst.setString(i++, pac.getString("profissao"));
					if (!pac.isNull("fumante")) {
						prst.setString(i++, pac.getBoolean("fumante") ? "S" : "N");
					} else {
						prst.setNull(i++, java.sql.Types.BOOLEAN);
					}
					if (!pac.isNull("diabetico")) {
						prst.setString(i++, pac.getBoolean("diabetico") ? "S" : "N");
					} else {
						prst.setNull(i++, java.sql.Types.BOOLEAN);
					}
					prst.setString(i++, pac.getString("rg"));
					prst.setString(i++, pac.getString("cpf"));
					prst.setString(i++, pac.getString("estadoCivil"));
					prst.setInt(i++, pac.getInt("numeroFilhos"));
					prst.setDate(i++, pac.getDate("dum") != null ? new java.sql.Date(pac.getDate("dum").getTime()) : null);
					if (!pac.isNull("cidade") && pac.getInt("cidade") != 0) {
						prst.setInt(i++, pac.getInt("cidade").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					prst.setString(i++, pac.getString("fax"));
					prst.setString(i++, pac.getString("celular"));
					prst.setString(i++, pac.getString("foneComercial"));
					prst.setString(i++, pac.getString("fone"));
					prst.setString(i++, pac.getString("cep"));
					prst.setString(i++, pac.getString("complemento"));
					prst.setString(i++, pac.getString("tipoLogradouro"));
					prst.setString(i++, pac.getString("endereco"));
					prst.setString(i++, pac.getString("numeroEndereco"));
					prst.setString(i++, pac.getString("email"));
					prst.setString(i++, pac.getString("tipoIdade"));
					prst.setInt(i++, pac.getInt("idade"));
					prst.setString(i++, pac.getString("medicoConselho"));
					prst.setString(i++, pac.getString("medicoCrm"));
					prst.setString(i++, pac.getString("medicoUf"));
					prst.setString(i++, pac.getString("foneContato"));
					prst.setString(i++, pac.getString("nomeContato"));
					prst.setString(i++, pac.getString("mae"));
					prst.setString(i++, pac.getString("pai"));
					prst.setBoolean(i++, pac.getBoolean("malaDireta"));
					prst.setString(i++, ParametrosLocais.getParametro("usuarioPadraoRMI"));
					prst.setString(i++, pac.getString("proprietario"));
					prst.setString(i++, pac.getString("pelagem"));
					if (!pac.isNull("especie") && pac.getInt("especie") != 0) {
						prst.setInt(i++, pac.getInt("especie").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					if (!pac.isNull("raca") && pac.getInt("raca") != 0) {
						prst.setInt(i++, pac.getInt("raca").intValue());
					} else {
						prst.setNull(i++, java.sql.Types.INTEGER);
					}
					// The two where parameters come last, after the 49 set values, so their
					// positions move if a set column is added.
					prst.setInt(i++, apoiado.getCodigoFilial());
					prst.setLong(i++, codigo);
					prst.execute();
					prst.close();
					Util.gravaAutoCopiaPaciente(filialString, String.valueOf(codigo), String.valueOf(codigo), false, st);
					Util.exportaWebPaciente(filialString, String.valueOf(codigo), false, st1);
				}
				paramRetorno.setLong("codigo", codigo);
				conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					conexao.anulaSQL();
				} catch (SQLException e) {
				}
				throw ex;
			} finally {
				conexao.fecharStatement(st);
				conexao.fecharStatement(st1);
			}
		}
		return paramRetorno;
	}


	/**
	 * Sends the requisitions named in pending requisicao operations, read by local req_codigo with
	 * one reused PreparedStatement. Excluded requisitions and codes without a row are skipped.
	 * codigo is the apoiado's code, codigoServidor the local one, and the three times are sent as
	 * HH:mm. On failure anulaSQL runs and the exception is rethrown.
	 */
	public ParametroSet getRequisicoes(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> requisicoes = new ArrayList<ParametroSet>();
		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();

		try {
			StringBuilder buf = new StringBuilder();
			buf.append("select a.req_codigoapoiado, a.req_codigo, a.sit_codigo, a.med_conselho, a.med_crm, ");
			buf.append("a.req_data, a.req_dtfatura, a.req_urgente, a.req_dataentregaprev, a.req_dclinicos, a.req_obs, ");
			buf.append("a.req_totpago, a.req_total, a.med_uf, a.req_horaentregaprev, a.req_horafatura, a.req_hora, ");
			buf.append("a.req_gestante, a.req_dum, a.req_anomes, a.req_idade, a.req_avisarpaciente, ");
			buf.append("a.req_titular, a.req_altura, a.req_peso, ");
			buf.append("a.req_datarequisicao, a.req_neonato ");
			buf.append("from requisicao a ");
			// req_excluida false leaves out requisitions marked as excluded; their queued codes
			// produce no entry in the reply.
			buf.append("where a.fil_codigo = ? and a.req_codigo = ? and a.req_excluida = false");
			PreparedStatement prst = conexao.getPreparedStatement(buf.toString());

			String op = getOperacao(st, st2, apoiado, "requisicao", false);

			for (String r : StringUtil.getValores(op, "requisicao")) {
				// Long.valueOf needs a numeric codigo in every operation; anything else aborts the
				// whole call through the catch below.
				long codigo = Long.valueOf(StringUtil.getValor(r, "codigo"));

				prst.setInt(1, apoiado.getCodigoFilial());
				prst.setLong(2, codigo);
				ResultSet rs = conexao.executeQuery(prst);
				if (rs.next()) {
					ParametroSet req = new ParametroSet();
					req.setLong("codigoServidor", rs.getLong("req_codigo"));
					req.setString("codigo", rs.getString("req_codigoapoiado"));
					req.setInt("situacao", rs.getInt("sit_codigo"));
					req.setString("medicoConselho", rs.getString("med_conselho"));
					req.setString("medicoCrm", rs.getString("med_crm"));
					req.setString("medicoUf", rs.getString("med_uf"));
					req.setDate("data", rs.getDate("req_data"));
					req.setDate("dataFatura", rs.getDate("req_dtfatura"));
					req.setBoolean("urgente", rs.getBoolean("req_urgente"));
					req.setDate("dataEntregaPrevista", rs.getDate("req_dataentregaprev"));
					req.setString("dadosClinicos", rs.getString("req_dclinicos"));
					req.setString("observacao", rs.getString("req_obs"));
					req.setFloat("totalPago", rs.getFloat("req_totpago"));
					req.setFloat("total", rs.getFloat("req_total"));
					req.setString("horaEntregaPrevista", Funcoes.formataData("HH:mm", rs.getTime("req_horaentregaprev")));
					req.setString("horaFatura", Funcoes.formataData("HH:mm", rs.getTime("req_horafatura")));
					req.setString("hora", Funcoes.formataData("HH:mm", rs.getTime("req_hora")));
					req.setBoolean("gestante", rs.getBoolean("req_gestante"));
					req.setDate("dum", rs.getDate("req_dum"));
					req.setString("tipoIdade", rs.getString("req_anomes"));
					req.setInt("idade", rs.getInt("req_idade"));
					req.setBoolean("avisarPaciente", rs.getBoolean("req_avisarpaciente"));
					req.setString("titular", rs.getString("req_titular"));
					req.setFloat("altura", rs.getFloat("req_altura"));
					req.setFloat("peso", rs.getFloat("req_peso"));
					req.setDate("dataRequisicao", rs.getDate("req_datarequisicao"));
					req.setBoolean("neoNatal", rs.getBoolean("req_neonato"));
					requisicoes.add(req);
				}
			}
			paramRetorno.setListParam("requisicoes", requisicoes);
			conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				conexao.anulaSQL();
			} catch (Exception e) {
			}
			throw ex;
		} finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}
		return paramRetorno;
	}


    /**
     * Looks up one exam of one requisition by requisition, exam code and material; the result text
     * comes from the database function pegaResultadoExame. Three outcomes: no row gives an empty
     * set, a row not yet releasable gives null, and a releasable one gives resultado,
     * considerarParcial and situacao.
     */
    public ParametroSet getResultadoExame(ParametroSet param) throws Exception {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        long requisicao = param.getLong("requisicao");
        String exame = param.getString("exame");
        int material = param.getInt("material");
        ParametroSet paramRetorno = new ParametroSet();
        Statement st = conexao.getStatement();
        try {
            String sql = "select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado, "
                    + "exr_situacao, exr_datadigita, exr_dataassina "
                    + "from examerequisicao where fil_codigo = " + apoiado.getCodigoFilial() + " "
                    + "and req_codigo = " + requisicao + " and exa_codigo = '" + String.valueOf(exame).replace("'", "''") + "' "
                    + "and mco_codigo = " + material;
            ResultSet rs = null;
            try {
                rs = st.executeQuery(sql);
                if (rs.next()) {
                    boolean enviaParcial = ParametrosLocais.getParametro("enviaExameParcial").equalsIgnoreCase("true");
                    // Signed exams are always sent; a typed but unsigned exam is sent only when
                    // enviaExameParcial is true in any letter case, and considerarParcial then
                    // tells the client so.
                    if (rs.getTime("exr_dataassina") != null || (rs.getTime("exr_datadigita") != null && enviaParcial)) {
                        paramRetorno.setString("resultado", rs.getString("exr_resultado"));
                        logger.log(Level.INFO, "Enviando Resultado Req.".concat(String.valueOf(requisicao)).concat(" EXA: ").
                                concat(exame).concat(" MAT.:").concat(String.valueOf(material)));
                        paramRetorno.setBoolean("considerarParcial", enviaParcial);
                        paramRetorno.setString("situacao", rs.getString("exr_situacao"));
                    } else {
                        // Returning null inside the try still runs both finally blocks, so the
                        // ResultSet and the statement are closed on this path too.
                        return null;
                    }
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } finally {
            conexao.fecharStatement(st);
        }
        return paramRetorno;
    }


    /**
     * Returns the hash history of one exam result in listaHash, newest exh_datahora first; no row
     * gives an empty list rather than no key.
     */
    public ParametroSet getHashResultadoExame(ParametroSet param) throws Exception {
        List<ParametroSet> list = new ArrayList<>();
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        long requisicao = param.getLong("requisicao");
        String exame = param.getString("exame");
        int material = param.getInt("material");
        int codigoHash = param.getInt("codigoHash");
        Statement st = conexao.getStatement();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select * from EXAMEREQUISICAOHASH where req_codigo = ").append(requisicao);
            sql.append(" and fil_codigo = ").append(apoiado.getCodigoFilial());
            sql.append(" and exa_codigo = '").append(String.valueOf(exame).replace("'", "''")).append("' ");
            sql.append(" and mco_codigo = ").append(material).append(" ");
            // codigoHash above 0 keeps only entries with a higher exh_codigo: 10 returns entry 11
            // and later ones. Zero or less returns the whole history.
            if (codigoHash > 0) { 
                sql.append(" and exh_codigo > ").append(codigoHash).append(" ");
            }
            sql.append(" order by  exh_datahora desc ");
            ResultSet rs = null;
            try {
                rs = st.executeQuery(sql.toString());
                if (rs.next()) {
                    do {
                        ParametroSet paramRetorno = new ParametroSet();
                        paramRetorno.setInt("exh_codigo", rs.getInt("exh_codigo"));
                        paramRetorno.setString("exa_codigo", rs.getString("exa_codigo"));
                        paramRetorno.setInt("mco_codigo", rs.getInt("mco_codigo"));
                        paramRetorno.setString("req_codigo", rs.getString("req_codigo"));
                        paramRetorno.setString("exh_resultado", rs.getString("exh_resultado"));
                        paramRetorno.setString("exh_textohash", rs.getString("exh_textohash"));
                        paramRetorno.setString("exh_hash", rs.getString("exh_hash"));
                        paramRetorno.setDate("exh_datahora", rs.getTimestamp("exh_datahora"));
                        paramRetorno.setString("usr_codigo",rs.getString("usr_codigo"));
                        list.add(paramRetorno);
                    } while (rs.next());
                }
            } finally {
                if (rs != null) 
                    rs.close();
            }                        
        } finally {
            conexao.fecharStatement(st);
        }
        ParametroSet  reSet = new ParametroSet();
        reSet.setListParam("listaHash", list);
        return reSet;
       
    }

    
    /**
     * Confirms one examerequisicao operation left pending by getExamesRequisicao with resultado
     * true. OK is true only when marcaExportado changed exactly one row; a blank epa_codigo gives
     * false without touching the table. arquivaSQL runs on both outcomes.
     */
    public ParametroSet setResultadoImportado(ParametroSet param) throws SQLException {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        ParametroSet paramRet = new ParametroSet();
        String epa_codigo = param.getString("epa_codigo");
        Statement st = conexao.getStatement();
        if (!Funcoes.textoVazio(epa_codigo)){
            paramRet.setBoolean("OK", marcaExportado(st, apoiado, epa_codigo));
        }
        else {
            paramRet.setBoolean("OK", false);
        }
        conexao.arquivaSQL();
        conexao.fecharStatement(st);
        
        return paramRet;
    }


    /**
     * Builds the collection labels of every requisition in one lot of this apoiado. Apoiados
     * flagged to work without labels get an empty reply, without the etiquetas key. When
     * listaExames is given, only those exams are printed, and listaMateriais must hold the
     * matching material codes in the same order.
     */
    public ParametroSet getEtiquetas(ParametroSet param) throws Exception {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        int lote = param.getInt("lote");
        String listaExames = param.getString("listaExames");
        String listaMateriais = param.getString("listaMateriais");
        ParametroSet paramRetorno = new ParametroSet();
        Statement st = conexao.getStatement();
        Statement st1 = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        Statement st3 = conexao.getStatement();
        try {
            boolean semEtiqueta;
            StringBuilder bui = new StringBuilder();
            if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                bui.append("select con_apoiosemetiqueta from convenios");
                bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
                bui.append(" and con_codigo = " + apoiado.getCodigo());
                ResultSet rs = null;
                try {
                    rs = conexao.executeQuery(st, bui.toString());
                    // Without a convenio or patient row semEtiqueta is false, so labels are
                    // produced.
                    semEtiqueta = rs.next() ? rs.getBoolean("con_apoiosemetiqueta") : false;
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } else {
                bui.append("select pac_apoiosemetiqueta from paciente");
                bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
                bui.append(" and pac_codigo = " + apoiado.getCodigo());
                ResultSet rs = null;
                try {
                    rs = conexao.executeQuery(st, bui.toString());
                    semEtiqueta = rs.next() ? rs.getBoolean("pac_apoiosemetiqueta") : false;
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
            if (!semEtiqueta) {
                bui.setLength(0);
                bui.append("select a.req_codigo from loteapoiorequisicao a");
                bui.append(" left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id");
                bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
                bui.append(" and b.lot_codigo = " + lote);
                if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(" and b.con_codigo = " + apoiado.getCodigo());
                } else {
                    bui.append(" and b.pac_codigo = " + apoiado.getCodigo());
                }
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                List<String> etiquetas = new ArrayList<>();
                int[] matArray = null;
                String[] exames = null;
                if (listaExames != null && !listaExames.isEmpty()) {
                    // Both lists are split on commas and paired by position: listaExames A,B with
                    // listaMateriais 1,2 prints exam A with material 1 and B with material 2.
                    // Every material entry must parse as an integer.
                    exames = listaExames.split(",");
                    String[] materiais = listaMateriais.split(",");
                    matArray = new int[materiais.length];
                    for (int i = 0; i < materiais.length; i++) {
                        matArray[i] = Integer.parseInt(materiais[i]);
                    }
                }
                while (rs.next()) {
                    String etiqueta = "";
                    if (exames != null && matArray != null && exames.length > 0 && matArray.length > 0) {
                        etiqueta = Impressao.getEtiquetaColetaApoio(String.valueOf(apoiado.getCodigoFilial()), rs.getString("req_codigo"), exames, matArray, st1, st2, st3, !semEtiqueta);
                    } else {
                        etiqueta = Impressao.getEtiquetaColetaApoio(String.valueOf(apoiado.getCodigoFilial()), rs.getString("req_codigo"), st1, st2, st3, !semEtiqueta);
                    }
                    logger.log(Level.INFO, "etiquetas para enviar: "+etiqueta);
                    // The text from Impressao passes through StringUtil.parseEtiqueta before being
                    // sent; the log line shows whether parsing changed it.
                    String etiqueta2 = StringUtil.parseEtiqueta(etiqueta);
                    logger.log(Level.INFO, "etiquetas para enviadas: "+etiqueta.equalsIgnoreCase(etiqueta2)+" - "+etiqueta2);
                    etiquetas.add(etiqueta2);
                }
                paramRetorno.setList("etiquetas", etiquetas);
                conexao.arquivaSQL();
            }
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st1);
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st3);
        }
        return paramRetorno;
    }


    /**
     * Reports, for each exam and material pair, whether that combination exists in examematcoleta
     * for the filial; one PreparedStatement is cleared and rebound per pair. With no exames list
     * the reply has no exames key.
     */
    public ParametroSet validaExamesLote(ParametroSet param) throws Exception {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        ParametroSet paramRetorno = new ParametroSet();
        List<ParametroSet> examesRetorno = new ArrayList<>();
        String sql = "select count(*) as count from examematcoleta where fil_codigo = ? and exa_codigo = ? and mco_codigo = ?";
        PreparedStatement prst = conexao.getPreparedStatement(sql);
        try {
            if (param.getListParam("exames") != null) {
                for (ParametroSet ex : param.getListParam("exames")) {
                    prst.clearParameters();
                    prst.setInt(1, apoiado.getCodigoFilial());
                    prst.setString(2, ex.getString("codigoExame"));
                    prst.setInt(3, ex.getInt("material"));
                    ResultSet rs = null;
                    try {
                        rs = prst.executeQuery();
                        // count(*) always yields one row, so next() needs no test; valido is true
                        // whenever the count is above zero.
                        rs.next();
                        ParametroSet exRetorno = new ParametroSet();
                        exRetorno.setString("codigoExame", ex.getString("codigoExame"));
                        exRetorno.setInt("material", ex.getInt("material"));
                        exRetorno.setBoolean("valido", rs.getInt("count") > 0);
                        examesRetorno.add(exRetorno);
                    } finally {
                        if (rs != null) {
                            rs.close();
                        }
                    }
                }
                paramRetorno.setListParam("exames", examesRetorno);
            }
        } finally {
            prst.close();
        }

        return paramRetorno;
    }


    /**
     * Sends pending examerequisicao changes. Operation D entries become examesExcluir, carrying
     * the apoiado's requisition code; the rest are read in full into exames. With resultado true
     * the operations are not flagged when read, and the client confirms each one later by its
     * epa_codigo. Entries that can never be delivered are flagged here at once.
     */
    public ParametroSet getExamesRequisicao(ParametroSet param) throws Exception {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean resultado = param.getBoolean("resultado");
        ParametroSet paramRetorno = new ParametroSet();
        List<ParametroSet> examesExcluir = new ArrayList<>();
        List<ParametroSet> exames = new ArrayList<>();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        try {
            // The fasting time comes from exr_intervaloJejum when set and from exr_tempoJejum
            // otherwise, both as HH24:MI:SS text under the one alias.
            String sql = "select a.req_codigo, b.req_codigoapoiado, a.exr_situacao, a.exr_datamaterial, a.exr_datadigita, a.exr_dataassina, " +
            "a.exr_dataentregaprev, a.exr_resposta, a.met_codigo, a.usr_codassina, " +
            "a.exa_codigo, a.mco_codigo, a.exr_descricaomaterial, a.exr_obs, a.exr_datacortesia, a.usr_codcortesia, a.exr_data, " +
            "CASE WHEN a.exr_intervaloJejum is null then TO_CHAR(a.exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(a.exr_intervaloJejum,'HH24:MI:SS') end as exr_intervaloJejum, " +
            "a.exr_codexameorigem, a.exr_codmatorigem, a.exr_excluido  from examerequisicao a  left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo " +
            "where a.fil_codigo = ? and a.req_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?" +
            "and b.req_excluida = false";
            String op = getOperacao(st, st2, apoiado, "examerequisicao", resultado);
            String[] listaExames = StringUtil.getValores(op, "examerequisicao");
            for (String s : listaExames) {
                String epa_codigo = StringUtil.getValor(s, "epa_codigo");
                long codigoRequisicao = Long.parseLong(StringUtil.getValor(s, "codigo"));
                String codigoExame = StringUtil.getValor(s, "exame");
                int codigoMaterial = Integer.parseInt(StringUtil.getValor(s, "material"));
                
                String operacao = StringUtil.getValor(s, "operacao");
                // Only D, in any letter case, counts as a deletion; an empty operacao is handled
                // as an insert or change.
                if (!Funcoes.textoVazio(operacao) && operacao.equalsIgnoreCase("D")){
                    
                    String sql2 = "select req_codigoapoiado from requisicao "
                            + "where fil_codigo = " +  apoiado.getCodigoFilial() + " "
                            + "and req_codigo = " + codigoRequisicao;
                    ResultSet r2 = conexao.executeQuery(st2, sql2);
                    if (r2.next()){
                        ParametroSet ex = new ParametroSet();
                        // req_codigoapoiado is read with getLong here, so deletions need a numeric
                        // apoiado code, while the change branch below sends the same column as
                        // text.
                        ex.setLong("requisicao", r2.getLong("req_codigoapoiado"));
                        ex.setString("exame", codigoExame);
                        ex.setInt("material", codigoMaterial);
                        ex.setString("epa_codigo", epa_codigo);
                        examesExcluir.add(ex);
                    }
                }
                else {
                    logger.log(Level.INFO, "Resultado Req.".concat(String.valueOf(codigoRequisicao)).concat(" EXA: ").
                            concat(codigoExame).concat(" MAT.:").concat(String.valueOf(codigoMaterial)));
                    PreparedStatement prst = conexao.getPreparedStatement(sql);
                    prst.setInt(1, apoiado.getCodigoFilial());
                    prst.setLong(2, codigoRequisicao);
                    prst.setString(3, codigoExame);
                    prst.setInt(4, codigoMaterial);
                    ResultSet rs = conexao.executeQuery(prst);
                    if (rs.next()) {
                        logger.log(Level.INFO, "CÓDIGO APOIADO = " + rs.getString("req_codigoapoiado"));
                        // A requisition without an apoiado code, or an operation whose row no
                        // longer matches, such as an excluded requisition, cannot be delivered, so
                        // its operation is flagged as exported and dropped from the reply.
                        if (Funcoes.textoVazio(rs.getString("req_codigoapoiado"))) {
                            marcaExportado(st2, apoiado, epa_codigo);
                        } else {
                            ParametroSet ex = new ParametroSet();
                            ex.setString("requisicao", rs.getString("req_codigoapoiado"));
                            ex.setLong("requisicaoServidor", rs.getLong("req_codigo"));
                            ex.setString("exame", codigoExame);
                            ex.setInt("material", codigoMaterial);
                            ex.setString("situacao", rs.getString("exr_situacao"));
                            ex.setDate("dataMaterial", rs.getTimestamp("exr_datamaterial"));
                            ex.setDate("dataDigitacao", rs.getTimestamp("exr_datadigita"));
                            ex.setDate("dataAssinatura", rs.getTimestamp("exr_dataassina"));
                            ex.setDate("dataEntregaPrevista", rs.getTimestamp("exr_dataentregaprev"));
                            ex.setString("resposta", rs.getString("exr_resposta"));
                            ex.setInt("metodo", rs.getInt("met_codigo"));
                            ex.setString("usuarioAssinatura", rs.getString("usr_codassina"));
                            ex.setString("materialDescricao", rs.getString("exr_descricaomaterial"));
                            ex.setString("observacao", rs.getString("exr_obs"));
                            ex.setDate("dataCortesia", rs.getDate("exr_datacortesia"));
                            ex.setString("usuarioCortesia", rs.getString("usr_codcortesia"));
                            ex.setDate("data", rs.getTimestamp("exr_data"));
                            ex.setString("tempoJejum", Funcoes.formataData("HH:mm", rs.getTimestamp("exr_intervalojejum")));
                            ex.setString("exameOrigem", rs.getString("exr_codexameorigem"));
                            ex.setInt("materialOrigem", rs.getInt("exr_codmatorigem"));
                            ex.setInt("materialOrigem", rs.getInt("exr_codmatorigem"));
                            ex.setString("epa_codigo", epa_codigo);
                            ex.setBoolean("excluido", rs.getBoolean("exr_excluido"));
                            exames.add(ex);
                        }
                    } else {
                        marcaExportado(st2, apoiado, epa_codigo);
                    }
                    // Each loop pass prepares and closes its own PreparedStatement for the change
                    // query.
                    prst.close();
                }
            }

            paramRetorno.setListParam("exames", exames);
            paramRetorno.setListParam("examesExcluir", examesExcluir);
            conexao.arquivaSQL();
        } catch (Exception e) {
            try { conexao.anulaSQL(); } catch (Exception e1) {
            }
            throw e;
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
        return paramRetorno;
    }


    /**
     * Imports a lot file. The root requisicoes element must carry a chave attribute naming the
     * apoiado. ParserImportacaoEvtevex parses its requisitions, the patients are created or
     * updated through enviarPaciente first, and the lot then goes through enviarLote with excluida
     * true. The reply is XML text built from the patients, the lot result and the rejected
     * entries; without a chave it holds an erro element.
     */
    public String enviarArquivoImportacao(InputStream in) throws Exception {
        List<Registro> requisicoes = null;
        String xmlRetorno = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setIgnoringElementContentWhitespace(true);
            // the uploaded file is untrusted: no external entities or DTDs are loaded
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(in);
            NodeList nodeListRaiz = document.getChildNodes();
            Apoiado apoiado = null;
            Map<String, String[]> rejeitados = new HashMap<>();
            // Only a top-level node named requisicoes is read; any other root leaves apoiado null
            // and leads to the erro reply.
            for (int i = 0; i < nodeListRaiz.getLength(); i++) {
                if (nodeListRaiz.item(i).getNodeName().equals("requisicoes")) {
                    if (nodeListRaiz.item(i).hasAttributes()) {
                        Node atributoChave = nodeListRaiz.item(i).getAttributes().getNamedItem("chave");
                        if (atributoChave != null) {
                            apoiado = new Apoiado(atributoChave.getNodeValue());
                            requisicoes = ParserImportacaoEvtevex.parseRequisicoes(nodeListRaiz.item(i), logger, rejeitados);
                        }
                    }
                }
            }
            if (apoiado != null) {
                // getParamPacientes builds one patient request per patient of the parsed
                // requisitions, using the connection and the apoiado's chave.
                List<ParametroSet> listParamPac = ParserImportacaoEvtevex.getParamPacientes(requisicoes, conexao, apoiado.getChave());
                for (ParametroSet paciente : listParamPac) {
                    // Each patient's local code from enviarPaciente is stored as codigoApoio
                    // before loteToParam builds the lot, so the lot is built from patients that
                    // already carry their local codes.
                    paciente.setLong("codigoApoio", enviarPaciente(paciente).getLong("codigo"));
                }
                // excluida true stores the file's requisitions and their exams as excluded, with
                // req_telacoleta false.
                ParametroSet paramRequisicoes = enviarLote(ParserImportacaoEvtevex.loteToParam(requisicoes, apoiado, listParamPac, conexao), true);
                xmlRetorno = ParserImportacaoEvtevex.paramToXml(listParamPac, paramRequisicoes, rejeitados);
            } else {
                XMLStringBuilder xml = new XMLStringBuilder();
                xml.escrever("erro", "Chave inválida ou inexistente no arquivo do lote");
                xmlRetorno = xml.getXML();
            }
        } catch (SQLException e) {
            // SQL and parse failures are logged and rethrown as a plain Exception carrying the
            // formatted message; other exceptions pass through unchanged.
            String msg = String.format("Erro ao receber arquivo.(SQLException)\n%s\n%s", e.getMessage(), e.getLocalizedMessage(), e.getStackTrace());
            logger.log(Level.INFO, msg);
            throw new Exception(msg);
        } catch (ParseException e) {
            String msg = String.format("Erro ao receber arquivo.(ParseException)\n%s\n%s", e.getMessage(), e.getLocalizedMessage(), e.getStackTrace());
            logger.log(Level.INFO, msg);
            throw new Exception(msg);
        }
        return xmlRetorno;
    }


    /**
     * Requisitions sent through this entry point are stored as not excluded.
     */
    public ParametroSet enviarLote(ParametroSet param) throws Exception {
        return enviarLote(param, false);
    }


    /**
     * Importa um lote para um apoio ou apoiado
     * @param param
     * @param excluida define se a requisicao eh importada como excluida
     */
    public ParametroSet enviarLote(ParametroSet param, boolean excluida) throws Exception {
        // Imports one lot: registers the lot, then for each requisition builds its exams, the
        // requisition row, the lot link, medication rows, web export and labels, with a single
        // arquivaSQL at the end. mapMultiguias gathers, per mother code, the local codes of
        // requisitions inserted in this call, for relacionaMultiguia after the loop.
        HashMap<String, ArrayList<String>> mapMultiguias = new HashMap<>();
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        String filialString = String.valueOf(apoiado.getCodigoFilial());

        // enviarEtiquetaApoio defaults to false when absent and is only forwarded to
        // DadosImpressao.
        boolean isEnviarEtiquetaApoio = (!param.isNull("enviarEtiquetaApoio")) ? param.getBoolean("enviarEtiquetaApoio") : false;
        ParametroSet paramRetorno = new ParametroSet();
        ParametroSet paramLote = param.getParametroSet("lote");
        // apoio defaults to true: every requisition is then inserted as new. false makes the loop
        // reuse a requisition already stored with the same apoiado code and convenio.
        Boolean apoio = param.getBoolean("apoio");
        apoio = apoio == null ? true : apoio;

        Integer codigoLote = paramLote.getInt("codigo");
        Date dataLote = paramLote.getDate("data");
        String caixa = paramLote.getString("caixa");

        Statement st = conexao.getStatement();
        boolean semEtiquetas;

        int codigoConvenio;
        boolean importaMedico = false;
        boolean importaConvApoio = false;
        String destino = "";
        String coleta = "";
        int codigoConvenioApoio = 0;

        logger.log(Level.INFO, "iniciando importação do lote");
        StringBuilder bui = new StringBuilder();

        try {
            // verificando o convenio
            if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                bui.setLength(0);
                bui.append("select con_apoiosemetiqueta, des_codigo, col_codigo, "
                        + "coalesce(con_incluirmedicoapoiado, false) as con_incluirmedicoapoiado,  "
                        + "con_importarconvenioapoio "
                        + "from convenios where fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and con_codigo = ").append(apoiado.getCodigo());

                ResultSet rs = conexao.executeQuery(st, bui.toString());
                if (rs.next()) {
                    semEtiquetas = rs.getBoolean("con_apoiosemetiqueta");
                    importaMedico = rs.getBoolean("con_incluirmedicoapoiado");
                    importaConvApoio = rs.getBoolean("con_importarconvenioapoio");
                    destino = rs.getString("des_codigo");
                    coleta = rs.getString("col_codigo");
                    codigoConvenio = apoiado.getCodigo(); // pega o codigo do convenio do servidor de apoio
                } else {
                    throw new Exception("Convênio não encontrado");
                }
            } else {
                bui.setLength(0);
                bui.append("select a.con_codigo, a.pac_apoiosemetiqueta, b.des_codigo, b.col_codigo");
                bui.append(" from paciente a");
                bui.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo");
                bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and a.pac_codigo = ").append(apoiado.getCodigo());

                ResultSet rs = conexao.executeQuery(st, bui.toString());
                if (rs.next()) {
                    semEtiquetas = rs.getBoolean("pac_apoiosemetiqueta");
                    codigoConvenio = rs.getInt("con_codigo");
                } else {
                    throw new Exception("Convênio não encontrado");
                }
            }

            // verificando se o lote já foi importado
            // temos a chave que guarda o codigo do lote original
            // e o codigo da tabela (lot_id) que é a referencia verdadeira
            bui.setLength(0);
            bui.append("select lot_id from loteapoio");
            bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
            bui.append(" and lot_codigo = ").append(codigoLote);

            if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                bui.append(" and con_codigo = ").append(apoiado.getCodigo());
            } else {
                bui.append(" and pac_codigo = ").append(apoiado.getCodigo());
            }

            ResultSet rs = conexao.executeQuery(st, bui.toString());
            int loteId;
            // A lot sent again with the same lot_codigo reuses its lot_id, so repeated imports
            // attach to the same lot; otherwise a new lot_id is drawn from the loteapoio sequence
            // of the filial.
            if (rs.next()) {
                loteId = rs.getInt("lot_id");
            } else {
                loteId = Integer.valueOf(DBUtil.getSequencia(st, "loteapoio", filialString));
                bui.setLength(0);
                bui.append("insert into loteapoio(fil_codigo, lot_id");
                if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(", con_codigo");
                } else {
                    bui.append(", pac_codigo");
                }
                // lot_caixaapoio is listed only when a caixa was sent, keeping the column list and
                // the value list the same length.
                bui.append(", lot_codigo, lot_datahora").append((caixa != null) ? ", lot_caixaapoio)" : ")").append(" values (");

                bui.append(apoiado.getCodigoFilial());
                bui.append(", ").append(loteId);
                // The owner code goes into con_codigo for C and V or pac_codigo for A, matching
                // the column chosen above.
                bui.append(", ").append(apoiado.getCodigo()).append(", ").append(codigoLote);
                // lot_datahora is the lot date sent by the client, formatted yyyy/MM/dd HH:mm:ss.
                bui.append(", '").append(Funcoes.formataData("yyyy/MM/dd HH:mm:ss", dataLote)).append("'");
                if (caixa != null) {
                    bui.append(", '").append(textoSQL(caixa)).append("'");
                }
                bui.append(")");
                conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);
            }

            // c is taken once, so every requisition of the lot uses the same moment for billing
            // date and time and as the starting point of the delivery forecast.
            Calendar c = Calendar.getInstance();
            List<ParametroSet> paramRetornoRequisicoes = new ArrayList<>();
            // Insere as requisicoes
            for (ParametroSet paramReq : paramLote.getListParam("requisicoes")) {
                Long codigoRequisicao = Long.parseLong("0");
                // The apoiado's requisition code may arrive as text or as a number, which is
                // turned into its decimal text. It must be numeric in the end, since the reply
                // parses it with Long.parseLong.
                String codigoRequisicaoApoio = paramReq.getString("codigoRequisicao");
                if (codigoRequisicaoApoio == null) {
                    codigoRequisicaoApoio = String.valueOf(paramReq.getLong("codigoRequisicao"));
                }
                String codigoMaeMultiguia = paramReq.getString("codigoMaeMultiguia");
                boolean novaRequisicao = true;

                // verificando se a requisicao ja existe
                // apenas se nao for apoio
                if (!apoio && codigoRequisicaoApoio != null) {
                    bui.setLength(0);
                    bui.append("select req_codigo from requisicao where req_codigoapoiado = '").append(textoSQL(codigoRequisicaoApoio)).append("' ");
                    bui.append(" and fil_codigo = ").append(filialString);

                    // codigoConvenioApoio is reset only here, so with apoio true it keeps its
                    // initial 0 and every convenio choice below falls back to codigoConvenio.
                    // Example: with importaConvApoio and convenioApoiado 7 mapped to 900 in
                    // convenioapoiado, the duplicate search and the later insert use 900.
                    codigoConvenioApoio = 0;
                    if (importaConvApoio && !paramReq.isNull("convenioApoiado")) {
                        codigoConvenioApoio = this.getConvenioApoio(apoiado.getCodigoFilial(), codigoConvenio, paramReq.getInt("convenioApoiado"));
                        bui.append(" and con_codigo = ").append(codigoConvenioApoio);
                    } else {
                        bui.append(" and con_codigo = ").append(codigoConvenio);
                    }
                    bui.append(" and req_excluida = false ");
                    rs = conexao.executeQuery(st, bui.toString());
                    if (rs.next()) {
                        codigoRequisicao = rs.getLong("req_codigo");
                        novaRequisicao = false;
                    }
                }

                if (novaRequisicao) {
                    // New requisitions take the next requisicao sequence value of the filial;
                    // reused ones keep the req_codigo found above.
                    codigoRequisicao = Long.parseLong(DBUtil.getSequencia(st, "requisicao", filialString));
                }

                Date dataMaxPrevisao = c.getTime();
                double totalRequisicao = 0;

                // Type A sends coleta and destino with each requisition; C and V keep the convenio
                // values read before the loop.
                if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    coleta = paramReq.getString("codigoColeta");
                    destino = paramReq.getString("codigoDestino");
                }

                int cont = 0;
                List<String> insertExames = new ArrayList<>();
                bui.setLength(0);
                Statement stOrdem = conexao.getStatement();
                // cont starts after the highest exr_ordem already on the requisition: with orders
                // 0 to 4 stored, new exams get 5, 6 and so on; a new requisition starts at 0. It
                // grows for every exam sent, including ones skipped as already present.
                bui.append("select exr_ordem from examerequisicao a");
                bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and a.req_codigo = ").append(codigoRequisicao).append(" order by exr_ordem desc limit 1");
                ResultSet rsOrdem = conexao.executeQuery(stOrdem, bui.toString());
                if (rsOrdem.next()) {
                    cont = rsOrdem.getInt("exr_ordem") + 1;
                }

                conexao.fecharStatement(stOrdem);

                for (ParametroSet paramEx : paramReq.getListParam("exames")) {
                    // Four statements per exam serve the helper lookups and the duplicate check,
                    // and are closed at the end of each pass.
                    Statement st1 = conexao.getStatement();
                    Statement st2 = conexao.getStatement();
                    Statement st3 = conexao.getStatement();
                    Statement st4 = conexao.getStatement();

                    String codigoExame = paramEx.getString("codigoExame");
                    int codigoMaterial = paramEx.getInt("codigoMaterial");
                    String descricaoMaterial = paramEx.getString("descricaoMaterial");
                    // Prices, forecast and labels use the mapped support convenio when one was
                    // found, else codigoConvenio. A missing convenio, material, or exam and
                    // material pairing throws and aborts the whole lot.
                    DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filialString, (importaConvApoio && (codigoConvenioApoio != 0)) ? codigoConvenioApoio : codigoConvenio, st1);
                    if (dadosConvenio == null) {
                        throw new Exception("Não foi possível recuperar dados do convênio " + ((importaConvApoio && (codigoConvenioApoio != 0)) ? codigoConvenioApoio : codigoConvenio));
                    }

                    DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filialString, codigoMaterial, st1);
                    if (dadosMaterial == null) {
                        throw new Exception("Não foi possível recuperar dados do material " + codigoMaterial);
                    }

                    DadosExames dadosExame = ExameUtil.getDadosExame(filialString, codigoExame, dadosMaterial, st1);
                    if (dadosExame == null) {
                        String msg = "Não foi possível recuperar dados do exame " + codigoExame + " com o material " + codigoMaterial;
                        throw new Exception(msg);
                    }

                    ExameUtil.calculaPrecoExame(filialString, dadosExame, dadosMaterial, dadosConvenio, false, false, false, codigoRequisicao.intValue(), null, Integer.parseInt(dadosExame.getCodMetodo()));

                    // dataMaxPrevisao keeps the latest forecast of the requisition, starting from
                    // now: two exams due two and four days ahead give the later one; a null
                    // forecast leaves it unchanged.
                    Date dataPrevisao = ExameUtil.calculaDataEntrega(filialString, dadosExame.getCodPrazo(), codigoExame, String.valueOf(codigoMaterial), String.valueOf((importaConvApoio && (codigoConvenioApoio != 0)) ? codigoConvenioApoio : codigoConvenio), st3);
                    if (dataPrevisao != null && dataPrevisao.after(dataMaxPrevisao)) {
                        dataMaxPrevisao = dataPrevisao;
                    }

                    // totalRequisicao sums every exam sent, including those already on the
                    // requisition; for a reused requisition the stored total is recomputed from
                    // its exam rows after the inserts.
                    totalRequisicao += dadosExame.getValorExame().doubleValue();

                    bui.setLength(0);
                    bui.append("select b.req_codigoapoiado from examerequisicao a");
                    bui.append(" join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
                    bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                    bui.append(" and a.req_codigo = ").append(codigoRequisicao);
                    bui.append(" and a.exa_codigo = '").append(textoSQL(codigoExame)).append("' ");
                    bui.append(" and a.mco_codigo = ").append(codigoMaterial);

                    ResultSet rsEx = conexao.executeQuery(st4, bui.toString());
                    // An exam and material pair already on the requisition is only logged, so
                    // sending a lot again does not duplicate exams.
                    if (rsEx.next()) {
                        bui.setLength(0);
                        bui.append("Exame já incluído na requisição: Fil.").append(apoiado.getCodigoFilial()).append(" Req. ").append(codigoRequisicao);
                        bui.append(" Req. apoiado ").append(codigoRequisicaoApoio).append(" Exa.").append(codigoExame).append(" Mat. ").append(codigoMaterial);
                        logger.log(Level.INFO, bui.toString());
                    } else {
                        bui.setLength(0);
                        bui.append("insert into examerequisicao (fil_codigo, req_codigo, exr_situacao, exr_vlrexame, exr_vlrchexame, ");
                        bui.append("exr_dataentregaprev, exr_vlrch, met_codigo, exa_codigo, mco_codigo, usr_codigo, exr_vlrmaterial, ");
                        bui.append("exr_data, exr_autorizar, exr_naofaturar, exr_ordem, ");
                        bui.append("exr_descricaomaterial, exr_excluido, exr_matexterno, ");
                        bui.append("exr_resposta, exr_volumediurese, exr_tempodiurese, exr_obs, exr_intervalojejum, exr_urgente, ");
                        bui.append("exr_codexameorigem, exr_codmatorigem, ");
                        bui.append("exr_guia, exr_deveguia, exr_dataguia, exr_validadeguia, exr_dataautorizacao, exr_datavalidadeautorizacao, exr_codAutorizacao, ");
                        bui.append("exr_custosimples ");
                        // exr_codigoapoiado may be absent from the table, so its presence is
                        // checked and the column and its value are appended together or not at
                        // all.
                        boolean exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
                        if (exr_codigoapoiado) {
                            bui.append(", exr_codigoapoiado");
                        }
                        bui.append(" ) values (");
                        bui.append(apoiado.getCodigoFilial()).append(", ");
                        bui.append(codigoRequisicao).append(", ");
                        // Every imported exam starts in situation F; the examerequisicaosituacoes
                        // row queued below records the same F with the current time.
                        bui.append("'").append("F").append("', ");
                        bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame()))).append(", ");
                        bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
                        if (dataPrevisao != null) {
                            bui.append("'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataPrevisao)).append("', ");
                        } else {
                            bui.append("null, ");
                        }
                        // exr_vlrch takes the convenio's CH value while exr_vlrchexame took the
                        // exam's; decimals pass through Funcoes.limpaDecimal before being written.
                        bui.append(Funcoes.limpaDecimal(String.valueOf(dadosConvenio.getCH()))).append(", ");
                        bui.append(dadosExame.getCodMetodo()).append(", ");
                        bui.append("'").append(textoSQL(codigoExame)).append("', ");
                        bui.append(codigoMaterial).append(", ");
                        bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                        bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorMaterial()))).append(", ");
                        bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramReq.getDate("data"))).append(" ").append(textoSQL(paramReq.getString("hora"))).append("', ");
                        bui.append("false, ");
                        bui.append("false, ");
                        bui.append(cont).append(", ");
                        bui.append((Funcoes.textoVazio(descricaoMaterial)) ? "null" : "'" + textoSQL(descricaoMaterial) + "'");
                        // exr_excluido takes the excluida flag, so file imports store their exams
                        // as excluded.
                        bui.append(", ").append(excluida);
                        // The material is marked external only when the local
                        // marcaMaterialApoioComoExterno parameter is true and the convenio is not
                        // listed in codigoConveniosIgnorarExterno.
                        bui.append(", ").append(Boolean.parseBoolean(ParametrosLocais.getParametro("marcaMaterialApoioComoExterno")) && getConvenioUtilizaMaterialApoioComoExterno(codigoConvenio));
                        bui.append(", '").append(textoSQL(paramEx.getString("resposta"))).append("'");
                        bui.append(", ").append(paramEx.getFloat("volumeDiurese"));

                        // tempoDiurese, obs and tempoJejum are written as NULL when empty;
                        // volumeDiurese above is written as the float it holds.
                        if (Funcoes.textoVazio(paramEx.getString("tempoDiurese"))) {
                            bui.append(", null");
                        } else {
                            bui.append(", '").append(textoSQL(paramEx.getString("tempoDiurese"))).append("'");
                        }

                        if (Funcoes.textoVazio(paramEx.getString("obs"))) {
                            bui.append(", null");
                        } else {
                            bui.append(", '").append(StringUtil.textoDB(paramEx.getString("obs"))).append("'");
                        }

                        if (Funcoes.textoVazio(paramEx.getString("tempoJejum"))) {
                            bui.append(", null");
                        } else {
                            bui.append(", '").append(textoSQL(paramEx.getString("tempoJejum"))).append("'");
                        }
                        bui.append(",false");
                        if (Funcoes.textoVazio(paramEx.getString("codexameorigem"))) {
                            bui.append(", null");
                        } else {
                            bui.append(", '").append(textoSQL(paramEx.getString("codexameorigem"))).append("'");

                        }
                        // codmatorigem is tested for null so that an absent value is written as
                        // SQL null; the optional guide and authorization fields below follow the
                        // same rule.
                        if (paramEx.getInt("codmatorigem") == null) {
                            bui.append(", null ");
                        } else {
                            bui.append(", ").append(paramEx.getInt("codmatorigem"));
                        }
                        if (paramEx.getString("guia") != null) {
                            bui.append(", '").append(textoSQL(paramEx.getString("guia"))).append("' ");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getBoolean("deveGuia") != null) {
                            bui.append(", ").append(paramEx.getBoolean("deveGuia"));
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getDate("dataGuia") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramEx.getDate("dataGuia"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getDate("validadeGuia") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramEx.getDate("validadeGuia"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getDate("dataAutorizacao") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramEx.getDate("dataAutorizacao"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getDate("dataValidadeAutorizacao") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramEx.getDate("dataValidadeAutorizacao"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getString("codigoAutorizacao") != null) {
                            bui.append(", '").append(textoSQL(paramEx.getString("codigoAutorizacao"))).append("' ");
                        } else {
                            bui.append(", null");
                        }
                        
                        // The simple cost comes from RequisicaoService for this exam, material and
                        // filial and is appended unquoted.
                        bui.append(","+requisicaoService.valorExameCustoSimples(codigoExame, codigoMaterial, apoiado.getCodigoFilial()));
                        
                        if (paramEx.getString("codigoApoiado") != null && exr_codigoapoiado) {
                            bui.append(", '").append(textoSQL(paramEx.getString("codigoApoiado"))).append("' ");
                        } else if (exr_codigoapoiado) {
                            bui.append(", null");
                        }

                        bui.append(")");
                        // The exam inserts are only queued; they run after the requisicao row and
                        // the loteapoiorequisicao link are written.
                        insertExames.add(bui.toString());

                        bui.setLength(0);
                        bui.append("insert into examerequisicaosituacoes (fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo");
                        bui.append(", ers_situacao, ers_datahora) values (");
                        bui.append(apoiado.getCodigoFilial());
                        bui.append(", ").append(codigoRequisicao);
                        bui.append(", '").append(textoSQL(codigoExame)).append("'");
                        bui.append(", ").append(codigoMaterial);
                        bui.append(", '").append(StringUtil.textoDB(ParametrosLocais.getParametro("usuarioPadraoRMI"))).append("'");
                        bui.append(", '").append("F").append("'");
                        bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date())).append("'");
                        bui.append(")");
                        insertExames.add(bui.toString());
                    }

                    cont++;

                    conexao.fecharStatement(st1);
                    conexao.fecharStatement(st2);
                    conexao.fecharStatement(st3);
                    conexao.fecharStatement(st4);
                }

                // insere a requisicao			
                bui.setLength(0);
                bui.append("insert into requisicao (fil_codigo, req_codigo, col_codigo, des_codigo, con_codigo, med_uf, med_conselho, ");
                bui.append("med_crm, pac_codigo, req_data, req_dtfatura, req_dataentregaprev, req_total, req_totpago, ");
                bui.append("req_horaentregaprev, req_horafatura, req_hora, req_anomes, req_idade, req_senhaweb, usr_codigo, ");
                bui.append("est_codigo, req_vlracrescimo, req_acrescimo, req_vlrdesconto, req_desconto,  req_telacoleta, ");
                bui.append("req_datarequisicao, req_vlrmateriais, req_vlrexames, usr_codabertura, req_codigoapoiado, req_excluida, ");
                bui.append("req_dclinicos, req_obs");

                // The column list depends on the type: C and V add clinical and guide columns, A
                // adds the product columns. The values appended below follow the same order under
                // the same type tests, so both halves must change together.
                if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(", req_gestante, req_dum, req_dumnaoinformado, req_neonato, req_altura, req_peso, ");
                    bui.append("req_guia, req_deveguia, req_matricula, req_validadeguia, sit_codigo");
                } else if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    bui.append(", req_urgente, ent_codigo, req_descricaoproduto, req_numeroregistroproduto");
                    bui.append(", req_numeroloteproduto, req_marcaproduto, req_lacreproduto, req_lacreprodutocontra");
                    bui.append(", req_lacreprodutocontraempresa, req_doctoreferenciaproduto, req_sanitariasproduto");
                    bui.append(", req_condicoesambproduto, req_procedimentocoletaproduto, req_tiporecebimentoproduto");
                    bui.append(", req_qtdeamostraproduto, req_qtdeunidadeproduto, unm_codigo, req_partidaproduto");
                    bui.append(", req_localcoletaproduto, req_nrsolicitacaoproduto, req_datavalidade, req_anoprpproduto");
                    bui.append(", req_cicloprpproduto, req_amostraprpproduto, req_amostrasupprpproduto");
                    bui.append(", req_horainicioturnoprpproduto, req_turnoprpproduto, req_linhaprpproduto");
                    bui.append(", req_volumeabateprpproduto, req_areaproduto, emb_codigo, req_datafabricacao");
                    bui.append(", req_temperaturacoletaproduto, req_temperaturarecebimento, req_horarecebimentoproduto");
                    bui.append(", req_horacoletaproduto, req_datacoletaproduto, req_datarecebimentoproduto");
                }
                bui.append(") values (");

                bui.append(apoiado.getCodigoFilial()).append(",");
                bui.append(codigoRequisicao).append(",");
                bui.append("'").append(textoSQL(coleta)).append("',");
                bui.append("'").append(textoSQL(destino)).append("',");
                // getConvenioApoio is asked again with the same arguments as in the duplicate
                // search, giving the same mapped convenio.
                if (importaConvApoio && (codigoConvenioApoio != 0)) {
                    bui.append(getConvenioApoio(apoiado.getCodigoFilial(), codigoConvenio, paramReq.getInt("convenioApoiado"))).append(",");
                } else {
                    bui.append(codigoConvenio).append(",");
                }

                StringBuilder obsMed = null;
                // The sent physician is kept only when importaMedico is on and the physician
                // exists locally. Otherwise the default physician from the local parameters is
                // written, and when importaMedico is on and all four physician fields came, they
                // are kept in the observation as Dados do Médico: conselho - crm - uf - nome.
                if (importaMedico && verificaMedico(apoiado.getCodigoFilial(), paramReq.getString("medicoConselho"), paramReq.getString("medicoCrm"), paramReq.getString("medicoUf"))) {
                    bui.append("'").append(textoSQL(paramReq.getString("medicoUf"))).append("', ");
                    bui.append("'").append(textoSQL(paramReq.getString("medicoConselho"))).append("', ");
                    bui.append("'").append(textoSQL(paramReq.getString("medicoCrm"))).append("', ");
                } else {
                    if (importaMedico && !paramReq.isNull("medicoConselho") && !paramReq.isNull("medicoCrm") && !paramReq.isNull("medicoUf") && !paramReq.isNull("medicoNome")) {
                        obsMed = new StringBuilder("Dados do Médico: ");
                        obsMed.append(paramReq.getString("medicoConselho")).append(" - ");
                        obsMed.append(paramReq.getString("medicoCrm")).append(" - ");
                        obsMed.append(paramReq.getString("medicoUf")).append(" - ");
                        obsMed.append(paramReq.getString("medicoNome"));
                    }

                    // Values follow the column order med_uf, med_conselho, med_crm, not the order
                    // of the parameter names.
                    bui.append("'").append(ParametrosLocais.getParametro("medicoUFPadraoRMI")).append("', ");
                    bui.append("'").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("', ");
                    bui.append("'").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI")).append("', ");
                }

                // For A the patient is the apoiado itself; C and V pass the local pac_codigo sent
                // in codigoPacienteServidor.
                if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    bui.append(apoiado.getCodigo()).append(", ");
                } else {
                    bui.append(paramReq.getLong("codigoPacienteServidor")).append(", ");
                }

                // req_data is the client's date; req_dtfatura and req_datarequisicao are today,
                // req_dataentregaprev is the latest exam forecast, and that forecast's time also
                // fills req_horaentregaprev.
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramReq.getDate("data"))).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataMaxPrevisao)).append("', ");
                bui.append(Funcoes.limpaDecimal(String.valueOf(totalRequisicao))).append(", ");
                // req_totpago starts at 0; the four zeros after the station are the acrescimo and
                // desconto values, and the two after req_datarequisicao are the materials and
                // exams values.
                bui.append("0, ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", dataMaxPrevisao)).append("', ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", c.getTime())).append("', ");
                bui.append("'").append(textoSQL(paramReq.getString("hora"))).append("', ");
                if (paramReq.getString("tipoIdade") != null) {
                    bui.append("'").append(textoSQL(paramReq.getString("tipoIdade"))).append("', ");
                } else {
                    bui.append("'A', ");// usado para apoio se receber como nulo gravar A                    
                }
                bui.append(paramReq.getInt("idade")).append(", ");
                bui.append("'").append(Funcoes.gerarSenhaWeb()).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                // est_codigo comes from estacaoPadraoRMI and is written without quotes, so that
                // parameter must hold a number.
                bui.append(ParametrosLocais.getParametro("estacaoPadraoRMI")).append(", ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");

                // req_telacoleta is the inverse of excluida: true for normal imports, false for
                // file imports.
                bui.append((excluida) ? "false," : "true, ");

                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                bui.append("'").append(StringUtil.textoDB(codigoRequisicaoApoio)).append("',");
                bui.append(excluida).append(", ");

                if (!paramReq.isNull("dadosClinicos")) {
                    bui.append("'").append(StringUtil.textoDB(StringUtil.converteHtmlParaAcentos(paramReq.getString("dadosClinicos"), true))).append("', ");
                } else {
                    bui.append("null, ");
                }

                // obs joins the physician note and the client's obs with a line break between
                // them; with neither the column is NULL. HTML entities in the client's text become
                // accented letters first.
                if (paramReq.isNull("obs") && obsMed == null) {
                    bui.append("null, ");
                } else {
                    if (obsMed == null) {
                        obsMed = new StringBuilder(StringUtil.converteHtmlParaAcentos(paramReq.getString("obs"), true));
                    } else if (!paramReq.isNull("obs")) {
                        obsMed.append("\n").append(StringUtil.converteHtmlParaAcentos(paramReq.getString("obs"), true));
                    }
                    bui.append("'").append(StringUtil.textoDB(obsMed.toString())).append("', ");
                }

                if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(paramReq.getBoolean("gestante")).append(", ");

                    if (paramReq.getDate("dum") != null) {
                        bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramReq.getDate("dum"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }

                    bui.append((paramReq.getBoolean("dumNaoInformado")) ? "true" : "false").append(", ");

                    bui.append(paramReq.getBoolean("neonato")).append(", ");

                    if (paramReq.isNull("altura")) {
                        bui.append("null, ");
                    } else {
                        bui.append(paramReq.getFloat("altura")).append(", ");
                    }

                    if (paramReq.isNull("peso")) {
                        bui.append("null").append(", ");
                    } else {
                        bui.append(paramReq.getFloat("peso")).append(", ");
                    }

                    bui.append((paramReq.isNull("guia")) ? "null" : "'" + textoSQL(paramReq.getString("guia")) + "'").append(", ");
                    bui.append((paramReq.isNull("deveGuia")) ? "null" : paramReq.getBoolean("deveGuia")).append(", ");
                    bui.append((paramReq.isNull("matricula")) ? "null" : "'" + textoSQL(paramReq.getString("matricula")) + "'").append(", ");
                    bui.append((paramReq.isNull("validade")) ? "null" : "'" + Funcoes.formataData("MM/dd/yyyy", paramReq.getDate("validade")) + "'").append(", ");
                    // sit_codigo becomes NULL when situacao is absent, empty or 0; otherwise the
                    // number is stored.
                    bui.append((paramReq.isNull("situacao") || Funcoes.textoVazio(paramReq.getString("situacao")) || paramReq.getInt("situacao") == 0) ? "null" : paramReq.getInt("situacao")).append(" ");
                } else if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    bui.append((paramReq.getBoolean("urgente")) ? "true" : "false").append(", ");
                    bui.append(paramReq.getInt("codigoResponsavel")).append(", ");

                    ParametroSet paramPrd = paramReq.getParametroSet("produto");
                    bui.append("'").append(textoSQL(paramPrd.getString("descricao"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("registro"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("lote"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("marca"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("lacre"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("lacreContraprova"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("lacreContraprovaEmpresa"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("documento"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("sanitarias"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("condicoes"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("procedimento"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("tipoRecebimento"))).append("', ");
                    bui.append(paramPrd.getInt("qtAmostras")).append(", ");
                    // qtUnidade is a double written as Java prints it, so 2.5 goes in as 2.5.
                    bui.append(paramPrd.getDouble("qtUnidade")).append(", ");

                    if (!Funcoes.textoVazio(paramPrd.getString("codigoUnidade"))) {
                        bui.append("'").append(textoSQL(paramPrd.getString("codigoUnidade"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }
                    bui.append("'").append(textoSQL(paramPrd.getString("partida"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("localColeta"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("solicitacao"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("dataValidade"))).append("', ");

                    // anoPRP is stored only when above 0; 0 means not given and becomes NULL, and
                    // codigoEmbalagem below follows the same rule.
                    if (paramPrd.getInt("anoPRP") > 0) {
                        bui.append(paramPrd.getInt("anoPRP")).append(", ");
                    } else {
                        bui.append("null, ");
                    }

                    bui.append("'").append(textoSQL(paramPrd.getString("cicloPRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("amostraPRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("amostraSupervisaoPRP"))).append("', ");

                    if (!Funcoes.textoVazio(paramPrd.getString("horaTurnoPRP"))) {
                        bui.append("'").append(textoSQL(paramPrd.getString("horaTurnoPRP"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }
                    bui.append("'").append(textoSQL(paramPrd.getString("turnoPRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("linhaPRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("volumeAbatePRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("area"))).append("', ");

                    if (paramPrd.getInt("codigoEmbalagem") > 0) {
                        bui.append(paramPrd.getInt("codigoEmbalagem")).append(", ");
                    } else {
                        bui.append("null, ");
                    }

                    bui.append("'").append(textoSQL(paramPrd.getString("dataFabricacao"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("temperaturaColeta"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("temperaturaRecebimento"))).append("', ");

                    if (!Funcoes.textoVazio(paramPrd.getString("horaRecebimento"))) {
                        bui.append("'").append(textoSQL(paramPrd.getString("horaRecebimento"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }

                    if (!Funcoes.textoVazio(paramPrd.getString("horaColeta"))) {
                        bui.append("'").append(textoSQL(paramPrd.getString("horaColeta"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }

                    if (paramPrd.getDate("dataColeta") != null) {
                        bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramPrd.getDate("dataColeta"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }

                    if (paramPrd.getDate("dataRecebimento") != null) {
                        bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramPrd.getDate("dataRecebimento"))).append("'");
                    } else {
                        bui.append("null");
                    }
                }
                bui.append(")");

                // se for do apoio inclui toda requisicao                    
                // se for do apoiado inclui apenas se a requisicao for nova
                if (apoio || novaRequisicao) {
                    /**
                     * ********************************** IMPORTAÇÃO REQUISIÇÕES *********************************************
                     */
                    logger.log(Level.INFO, bui.toString());
                    // Inserted only when this is the apoio side or the requisition is new; a
                    // reused requisition keeps its stored row.
                    conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);
                    
                    // Only requisitions inserted in this call join a multiguia group, and each
                    // code is added once per mother code: requisitions 501 and 502 sent with
                    // mother code M give M mapped to 501 and 502.
                    if (!Funcoes.textoVazio(codigoMaeMultiguia)) {
                        if (mapMultiguias.containsKey(codigoMaeMultiguia)) {
                            if (!mapMultiguias.get(codigoMaeMultiguia).contains(String.valueOf(codigoRequisicao))) {
                                mapMultiguias.get(codigoMaeMultiguia).add(String.valueOf(codigoRequisicao));
                            }
                        } else {
                            ArrayList<String> req = new ArrayList<>();
                            req.add(String.valueOf(codigoRequisicao));
                            mapMultiguias.put(codigoMaeMultiguia, req);
                        }
                    }
                }

                bui.setLength(0);
                // The lot link is written for every requisition, new or reused, so a requisition
                // sent again also appears in this lot.
                bui.append("insert into loteapoiorequisicao(fil_codigo, lot_id, req_codigo");
                bui.append(") values (");

                bui.append(apoiado.getCodigoFilial());
                bui.append(", ").append(loteId);
                bui.append(", ").append(codigoRequisicao);
                bui.append(")");
                conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);

                /**
                 * ************************************************* GRAVAÇÃO DOS EXAMES ******************************************************
                 */
                for (String s : insertExames) {
                    logger.log(Level.INFO, s);
                    conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, s, true);
                }

                /**
                 * ************************************************** VALOR DA REQUISIÇÃO ****************************************************
                 */
                if (!novaRequisicao) {
                    bui.delete(0, bui.length());
                    bui.append("select sum(exr_vlrexame) as soma from examerequisicao ");
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    bui.append(" and req_codigo = ").append(codigoRequisicao);

                    logger.log(Level.INFO, bui.toString());
                    rs = conexao.executeQuery(st, bui.toString());
                    double valor = 0;
                    if (rs.next()) {
                        valor = rs.getDouble("soma");
                    }
                    rs.close();

                    bui.delete(0, bui.length());
                    bui.append("update requisicao set req_total = ").append(Funcoes.limpaDecimal(String.valueOf(valor)));
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    bui.append(" and req_codigo = ").append(codigoRequisicao);

                    logger.log(Level.INFO, bui.toString());
                    conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);
                }

                Statement stRemedios = conexao.getStatement();
                ArrayList<String> listaExamesEtiqueta = new ArrayList<>();
                // materiaisArray is sized to the exam count and filled by position, so index i
                // holds the material of the i-th code in listaExamesEtiqueta.
                int materiaisArray[] = new int[paramReq.getListParam("exames").size()];

                for (ParametroSet paramEx : paramReq.getListParam("exames")) {
                    String codigoExame = paramEx.getString("codigoExame");
                    int codigoMaterial = paramEx.getInt("codigoMaterial");

                    // Every exam sent, including ones skipped as already present, is passed to
                    // ExportaFiliais.gravaRequisicao.
                    ExportaFiliais.gravaRequisicao(apoiado.getCodigoFilial(), codigoRequisicao, codigoExame, codigoMaterial, "I", "I", st);

                    listaExamesEtiqueta.add(codigoExame);
                    materiaisArray[listaExamesEtiqueta.size() - 1] = codigoMaterial;
                }
                stRemedios.close();

                Statement st1 = conexao.getStatement();
                Statement st2 = conexao.getStatement();
                Statement st3 = conexao.getStatement();

                if (paramReq.getListParam("medicamentos") != null) {
                    for (ParametroSet paramMed : paramReq.getListParam("medicamentos")) {
                        bui.setLength(0);
                        bui.append("insert into requisicaomedicamento(");
                        bui.append("fil_codigo, req_codigo, mto_codigo, rem_dosagem, rem_datadose, rem_horadose");
                        bui.append(") values (");

                        bui.append(apoiado.getCodigoFilial());
                        bui.append(", ").append(codigoRequisicao);
                        bui.append(", ").append(paramMed.getInt("codigoMedicamento"));
                        bui.append(", '").append(textoSQL(paramMed.getString("dosagem"))).append("'");

                        if (paramMed.getDate("dataDosagem") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramMed.getDate("dataDosagem"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        // horaDosagem is kept only when Funcoes.verificaHora accepts it, otherwise
                        // NULL; a missing dose date is written as NULL too.
                        if (Funcoes.verificaHora(paramMed.getString("horaDosagem"))) {
                            bui.append(", '").append(textoSQL(paramMed.getString("horaDosagem"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        bui.append(")");
                        conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);
                    }
                }

                /**
                 * ************************************************ EXPORTA WEB **********************************************************
                 */
                logger.log(Level.INFO, "Exportando Web");
                // The web export of the requisition runs before its labels, on st1 and st2, which
                // are then reused for the label lookup.
                Util.exportaWebRequisicao(filialString, String.valueOf(codigoRequisicao), st1, st2, true);
                ParametroSet paramRetornoReq = new ParametroSet();
                // codigo echoes the apoiado's requisition code parsed as a long, so a non-numeric
                // code fails here; codigoServidor is the local req_codigo.
                paramRetornoReq.setLong("codigo", Long.parseLong(codigoRequisicaoApoio));
                paramRetornoReq.setLong("codigoServidor", codigoRequisicao);

                /**
                 * *********************************** GERAR ETIQUETA ********************************************************
                 */
                logger.log(Level.INFO, "Obtendo etiquetas");
                // Joining with commas and splitting again yields a String array with the same exam
                // codes; an empty list gives null.
                String[] examesArray = (listaExamesEtiqueta.isEmpty()) ? null : StringUtil.implode(listaExamesEtiqueta, ",").split(",");

                DadosImpressao dados = new DadosImpressao();
                dados.setFilial(filialString);
                dados.setRequisicao(String.valueOf(codigoRequisicao));
                dados.setExames(examesArray);
                dados.setMateriais(materiaisArray);
                dados.setStatament1(st1);
                dados.setStatament2(st2);
                dados.setStatament3(st3);
                // The update flag is !semEtiquetas, and the label text is parsed and returned only
                // when the apoiado works with labels.
                dados.setAtualizarCodigoApoiado(!semEtiquetas);
                dados.setListExames(paramReq.getListParam("exames"));
                dados.setEnviarEtiquetaCodigoApoio(isEnviarEtiquetaApoio);
                dados.setGerarInterface(gerarInterface);

                String etiquetas = Impressao.getEtiquetaColetaApoio(dados);

                if (!semEtiquetas) {
                    etiquetas = StringUtil.parseEtiqueta(etiquetas);
                    paramRetornoReq.setString("etiqueta", etiquetas);
                }

                logger.log(Level.INFO, "semEtiquetas = " + semEtiquetas);
                paramRetornoRequisicoes.add(paramRetornoReq);

                conexao.fecharStatement(st1);
                conexao.fecharStatement(st2);
                conexao.fecharStatement(st3);
            }

            // Runs once, after every requisition of the lot, on the groups gathered above.
            relacionaMultiguia(conexao.getStatement(), mapMultiguias, filialString);

            logger.log(Level.INFO, "importado lote:" + loteId);
            paramRetorno.setListParam("requisicoes", paramRetornoRequisicoes);
            paramRetorno.setInt("lote", loteId);

            // Reached only when every requisition was stored; any exception skips it, runs
            // anulaSQL with the cause logged and rethrows.
            conexao.arquivaSQL();
        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
                logger.log(Level.INFO, "Sql Anulado", ex);
            } catch (Exception e) {
                logger.log(Level.INFO, "Erro ao anular Sql.");
            }
            throw ex;
        } finally {
            conexao.fecharStatement(st);
        }
        return paramRetorno;
    }


    /**
     * Keeps null as null and sends any other text through StringUtil.textoDB; callers add the
     * surrounding quotes themselves.
     */
    private static String textoSQL(String valor) {
        return valor == null ? null : StringUtil.textoDB(valor);
    }


	
	
	/**
	 * Relaciona a primeira requisição (mãe) de cada grupo de multiguias com as demais (filhas)
	 * @param st Statement usado nas consultas
	 * @param mapMultiguias Multiguias com uma lista de números de requisição por chave
	 * @param filial Código da filial
	 */
	public void relacionaMultiguia(Statement st, Map<String, ArrayList<String>> mapMultiguias, String filial) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		if(mapMultiguias != null && !mapMultiguias.isEmpty())
		{
			for (String key : mapMultiguias.keySet())
			{
				ArrayList<String> filhas = mapMultiguias.get(key);
				// The codes are sorted as strings, so the first in text order becomes the mother:
				// 501, 502 and 503 give mother 501, while 99 and 100 give mother 100.
				if(filhas != null){Collections.sort(filhas);}
				//verifica se lista não é nula vazia
				if(filhas != null && !filhas.isEmpty())
				{

					String reqMae = null;
					String reqFilha = null;
					for (int i = 0; i < filhas.size(); i++)
					{
						if(i == 0)
						{
							reqMae = filhas.get(i);
						}
						else
						{
							reqFilha  = filhas.get(i);
						}
						
						// At i 0 reqFilha is still null, so nothing is written; each later code is
						// linked to the mother. Equal codes are skipped, so a group with a single
						// code creates no link.
						if(!Funcoes.textoVazio(reqFilha) && !reqMae.equalsIgnoreCase(reqFilha))
						{
							buf.delete(0, buf.length());
							buf.append("select req_codigo from requisicaorequisicao where fil_codigo = ").append(filial);
							buf.append(" and req_codigo = ").append(reqMae);
							buf.append(" and req_kodigo = ").append(reqFilha);
							ResultSet rs = null;
							
							try
							{
								rs = st.executeQuery(buf.toString());
								
								// An existing requisicaorequisicao row for the pair is left alone,
								// so running this again for the same groups adds nothing.
								if(!rs.next())
								{
									buf.delete(0, buf.length());
									buf.append("insert into requisicaorequisicao (fil_codigo, req_codigo, req_kodigo) values (").append(filial);
									buf.append(",");
									buf.append(reqMae);
									buf.append(",");
									buf.append(reqFilha);
									buf.append(")");
									
									st.execute(buf.toString());
								}
							}
							finally
							{
								if(rs != null)
								{
									rs.close();
								}
							}
						}
					}
				}
			}
		
		}
	}

	
	/**
	 * Retorna se o convênio com código passado como parâmetro enviará os exames para o material de apoio como externo
	 * @param codigoConvenio
	 * @return true ou false - verifica no ini o parametro codigoConveniosIgnorarExterno, se não encontrar nada então retorna true
	 */
	private boolean getConvenioUtilizaMaterialApoioComoExterno(int codigoConvenio)
	{
		// Entries are trimmed, so spaces after commas are allowed: 12, 15 with convenio 15 gives
		// false. Non-numeric entries are skipped, and an absent parameter gives true for every
		// convenio.
		String conveniosIgnorar = ParametrosLocais.getParametro("codigoConveniosIgnorarExterno");
		if(conveniosIgnorar != null)
		{
			String[] convenios = conveniosIgnorar.split(",");
			for (String s : convenios)
			{
				if(Funcoes.isNumeric(s.trim()) && Integer.parseInt(s.trim()) == codigoConvenio )
				{
					return false;
				}
			}
		}
		return true;
	}

	
	
	/**
	 * Retorna as especies existentes
	 * 
	 * @param param Parametro enviado da pool de requisições
	 * @return ParametroSet retorno list<ParametroSet> especies.
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet getEspecies(ParametroSet param) throws Exception
	{
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> especies = new ArrayList<ParametroSet>();
		
		
		// Only type V gets species; other types get an empty especies list, unlike the type A
		// getters that leave the key out.
		if(apoiado.getTipoFilial().equalsIgnoreCase("V"))
		{
			Statement st = conexao.getStatement();
			Statement st2 = conexao.getStatement();
			
			try
			{
				String sql = "select epc_codigo, epc_descricao, epc_cientifico from especie ";
				sql += " where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = conexao.executeQuery(st, sql);
				
				while(rs.next())
				{
					ParametroSet especie = new ParametroSet();
					especie.setInt("codigo", rs.getInt("epc_codigo"));
					especie.setString("descricao", rs.getString("epc_descricao"));
					especie.setString("cientifico", rs.getString("epc_cientifico"));
					especies.add(especie);
				}
			}
			finally
			{
				conexao.fecharStatement(st);
				conexao.fecharStatement(st2);
			}
		}
		paramRetorno.setListParam("especies",especies);
		return paramRetorno;
	}

	
	
	
	/**
	 * Retorna as Raças existentes do EVTEVEX
	 * 
	 * @param param Parametro enviado da pool de requisições
	 * @return ParametroSet retorno list<ParametroSet> raças.
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet getRacas(ParametroSet param) throws Exception
	{
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> racas = new ArrayList<ParametroSet>();
		
		// Type V only; each race carries epc_codigo as especie next to its own rac_codigo.
		if(apoiado.getTipoFilial().equalsIgnoreCase("V"))
		{
			Statement st = conexao.getStatement();
			Statement st2 = conexao.getStatement();
			
			try
			{
				String sql = "select epc_codigo, rac_codigo, rac_descricao, rac_cientifico from raca ";
				sql += " where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = conexao.executeQuery(st, sql);
				
				while(rs.next())
				{
					ParametroSet raca = new ParametroSet();
					raca.setInt("especie", rs.getInt("epc_codigo"));
					raca.setInt("codigo", rs.getInt("rac_codigo"));
					raca.setString("descricao", rs.getString("rac_descricao"));
					raca.setString("cientifico", rs.getString("rac_cientifico"));
					racas.add(raca);
				}
			}
			finally
			{
				conexao.fecharStatement(st);
				conexao.fecharStatement(st2);
			}
		}
		paramRetorno.setListParam("racas",racas);
		return paramRetorno;
	}


	/**
	 * Valida o cliente e filial para poder conectar
	 * 
	 * @param param ParametroSet enviado da thread
	 * @return ParametroSet retorno [ok]
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet validaCliente(ParametroSet param) throws Exception
	{
		ParametroSet paramRetorno = new ParametroSet();
		
		String codigoFilial = param.getString("codigoFilial");
		String codigoCliente = param.getString("codigoCliente");
		
		if(Funcoes.textoVazio(codigoFilial))
		{
			paramRetorno.setBoolean("ok", false);
			return paramRetorno;
		}
		
		// Unlike getFiliais and getApoiado, this check compares the plain numeric client code with
		// ParametrosGerais.getCodigoCliente(), not an encrypted form.
		if(Funcoes.isNumeric(codigoCliente) && Long.parseLong(codigoCliente) == ParametrosGerais.getCodigoCliente())
		{
			String filial;
			try
			{
				// codigoNumerico normalizes the filial, so 007 with spaces queries filial 7;
				// non-numeric text answers ok false instead of reaching SQL.
				filial = codigoNumerico(codigoFilial);
			}
			catch(NumberFormatException e)
			{
				paramRetorno.setBoolean("ok", false);
				return paramRetorno;
			}
			Statement st = conexao.getStatement();
			//valido a filial do sistema
			StringBuilder bui = new StringBuilder("select fil_codigo from filiais_postocoleta where fil_codigo = ");
			bui.append(filial);
			bui.append(" and fil_apoio = true");
			ResultSet rs = conexao.executeQuery(st, bui.toString());
			// ok needs a fil_apoio filial row whose code DBUtil.campoNull does not flag.
			paramRetorno.setBoolean("ok",rs.next() && !DBUtil.campoNull(rs.getString("fil_codigo")));
			conexao.fecharStatement(st);
			return paramRetorno;
		}
		
		paramRetorno.setBoolean("ok", false);
		return paramRetorno;
	}

	
	/**
	 * Valida o convenio para conectar.
	 * 
	 * @param param ParametroSet enviado da thread
	 * @return ParametroSet retorno [ok]
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet validaConvenio(ParametroSet param) throws Exception
	{
		ParametroSet paramRetorno = new ParametroSet();
		
		String codigoFilial = param.getString("codigoFilial");
		String codigoConvenio = param.getString("codigoConvenio");
		
		// Both codes are normalized to plain numbers before being written into the query. ok is
		// true only for a convenio with con_labapoio set in that filial; a null code or
		// non-numeric text answers false.
		if(codigoFilial == null || codigoConvenio == null)
		{
			paramRetorno.setBoolean("ok", false);
			return paramRetorno;
		}
		
		String filial;
		String convenio;
		try
		{
			filial = codigoNumerico(codigoFilial);
			convenio = codigoNumerico(codigoConvenio);
		}
		catch(NumberFormatException e)
		{
			paramRetorno.setBoolean("ok", false);
			return paramRetorno;
		}
		
		Statement st = conexao.getStatement();
		//valido o convenio usado
		StringBuilder bui = new StringBuilder("select con_codigo from convenios where fil_codigo = ");
		bui.append(filial);
		bui.append(" and con_codigo = ");
		bui.append(convenio);
		bui.append(" and con_labapoio = true ");
		ResultSet rs = conexao.executeQuery(st, bui.toString());
		paramRetorno.setBoolean("ok",rs.next());
		conexao.fecharStatement(st);
		return paramRetorno;
	}

	
	/**
	 * Obtem a lista de exames para serem importados
	 * @param param ParametroSet enviado da thread
	 * @return ParametroSet retorno [listaExamesImportar] xml com a lista de exames
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet getListaExamesImportar(ParametroSet param) throws Exception
	{
		ParametroSet paramRetorno = new ParametroSet();
		
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		
		int codigoFilial = apoiado.getCodigoFilial(); 
		
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		StringBuilder retorno = new StringBuilder("<listagemexames>");
		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		
		StringBuilder buf = new StringBuilder();
		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<String> paraExcluir = new ArrayList<String>();
		
		//se for primeira conexao, a listagem é de acordo com os materiais de coleta dos exames
		if(primeiraConexao)
		{
			// Answers an XML text listagemexames with exame elements to import and, when needed,
			// an examesexcluir block of excluir elements from geraTagExclusao. On the first
			// connection total counts each exam's collection materials, and an exam with none
			// still appears, with total 0, thanks to the left join.
			buf.append("select a.exa_codigo, count(c.exa_codigo) as total ");    
			buf.append("from exames a ");
			buf.append("left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(codigoFilial);
			buf.append(" group by a.exa_codigo ");
			ResultSet rs =  conexao.executeQuery(st, buf.toString());
			while(rs.next())
			{
				buf.setLength(0);
				// proibidos counts the same exam's materials flagged emc_proibidoapoio; it runs on
				// st2 while st walks the exam list.
				buf.append("select a.exa_codigo, count(b.exa_codigo) as proibidos ");
				buf.append("from exames a ");
				buf.append("left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and b.emc_proibidoapoio = true ");
				buf.append("where a.fil_codigo = ");
				buf.append(codigoFilial);
				buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("' ");
				buf.append(" group by a.exa_codigo ");
				ResultSet rs2 = conexao.executeQuery(st2, buf);
				int proibidos = 0;
				if(rs2.next())
				{
					proibidos = rs2.getInt("proibidos");
				}
				
				rs2.close();
				
				// Three materials with one forbidden give the exam plus one excluir for that
				// material; two of two forbidden give one excluir without material. An exam with
				// no materials has 0 of 0 and is also excluded entirely.
				if(proibidos == rs.getInt("total"))
				{
					//codigo do exame para excluir para não ficar um exame sem materiais.
					//não tem material, então exclui todos os exames
					paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"),""));
				}
				else if(proibidos != rs.getInt("total"))
				{
					if(proibidos > 0)//então tem exames proibidos, é necessario enviar a tag excluir
					{
						buf.delete(0, buf.length());
						buf.append("select exa_codigo, mco_codigo from examematcoleta where fil_codigo = ");
						buf.append(codigoFilial);
						buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
						buf.append(" and emc_proibidoapoio = true ");
						ResultSet rsTemp = conexao.executeQuery(st2, buf);
						while(rsTemp.next())
						{
							paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"), rsTemp.getString("mco_codigo")));
						}
					}
					exames.add(rs.getString("exa_codigo"));
				}
			}
			
		}
		else
		{
			try
			{
				buf.append(getOperacao(st, st2, apoiado, "exames", false));
				
				String[] lista = StringUtil.getValores(buf.toString(), "exame");
				String temp;
				String operacao;
				String material;
				
				for (String s : lista)
				{
					buf.delete(0, buf.length());
					temp = StringUtil.getValor(s, "codigo");
					operacao = StringUtil.getValor(s, "operacao");
					material = StringUtil.getValor(s, "material");
					
					if(!Funcoes.textoVazio(temp))
					{
						if(!Funcoes.textoVazio(operacao))
						{
							// In the delta any non-empty operacao means removal: with a material
							// only that pairing, without one the whole exam.
							paraExcluir.add(geraTagExclusao(temp, material));						
						}
						else
						{
							exames.add(temp);
						}
					}
					
				}
				
				conexao.arquivaSQL();
			}
			catch (Exception ex)
			{
				try
				{
					conexao.anulaSQL();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				ex.printStackTrace();
				// On failure the exam list is emptied after anulaSQL, and the reply is still a
				// complete listagemexames element.
				exames.clear();
			}
		}
		
		for (String s : exames)
		{
			retorno.append(StringUtil.getTag("exame", s));	
		}
		
		if(!paraExcluir.isEmpty())
		{
			retorno.append("<examesexcluir>");
			for(String s : paraExcluir)
			{
				retorno.append(s);
			}
			retorno.append("</examesexcluir>");
		}
		
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
		retorno.append("</listagemexames>");
		paramRetorno.setString("listaExamesImportar", retorno.toString());
		return paramRetorno;
	}


	/**
	 * Gera a tag de excluir exame a ser enviada no xml<br>
	 * - Quando se tratar de todos os exames é enviado somente a tag codigo.
	 * - Quando é um exame com material, é enviado tag codigo e material
	 * @param exame Codigo do exame a ser excluido
	 * @param material Código do material exclusivo
	 * @return Tag, conforme descrição
	 */
	private static String codigoNumerico(String valor)
	{
		// null passes through as null; otherwise the trimmed text is parsed as a long and printed
		// back, so 007 with spaces becomes 7. Non-digit text throws NumberFormatException, which
		// validaCliente and validaConvenio turn into ok false.
		if(valor == null)
		{
			return null;
		}
		return String.valueOf(Long.parseLong(valor.trim()));
	}

	
	/**
	 * An empty material gives an excluir element with codigo only, meaning the whole exam;
	 * otherwise it holds codigo and material. Both values are written as given, without escaping.
	 */
	private String geraTagExclusao(String exame, String material)
	{
		StringBuilder buf = new StringBuilder();
		buf.append("<excluir>");
		buf.append("<codigo>").append(exame).append("</codigo>");
		if(!Funcoes.textoVazio(material))
		{
			buf.append("<material>").append(material).append("</material>");
		}
		buf.append("</excluir>");
		
		return buf.toString();
	}

	
	/**
	 * Retorna o maior código de lote de acordo com a filial e convenio
	 * @param param Dados do cliente
	 * @return ParametroSet <br>- retorno param <b>maiorcodigo</b> do tipo INTEGER<br>
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet getMaiorCodigoLote(ParametroSet param) throws Exception
	{
		ParametroSet paramRetorno = new ParametroSet();
		
		// Both codes are normalized with codigoNumerico; non-numeric text throws
		// NumberFormatException to the caller. Only convenio lots are counted.
		String codigoFilial = codigoNumerico(param.getString("codigoFilial"));
		String codigoConvenio = codigoNumerico(param.getString("codigoConvenio"));
		Statement st = conexao.getStatement();
		StringBuilder bui = new StringBuilder();
		bui.append("select max(lot_codigo) as maximo from loteapoio where fil_codigo = ");
		bui.append(codigoFilial);
		bui.append(" and con_codigo = ");
		bui.append(codigoConvenio);
		
		// max over no lots returns one NULL row, which getInt reads as 0, so the else branch is
		// rarely reached.
		ResultSet rs = conexao.executeQuery(st, bui.toString());
		if(rs.next())
		{
			paramRetorno.setInt("maiorcodigo", rs.getInt("maximo"));
		}
		else
		{
			paramRetorno.setInt("maiorcodigo",0);
		}
		
		conexao.fecharStatement(st);
		return paramRetorno;
	}

	
	/**
	 * Obtem a lista de todos os exames que estão no evtevex
	 * 
	 * @param param Parametros de acesso
	 * @return ParametroSet retorno [exames] xml com a lista de exames do evtevex
	 * @throws SQLException Erro ocorrido
	 */
	public ParametroSet getExamesEvtevex(ParametroSet param) throws SQLException
	{
		StringBuilder retorno = new StringBuilder();
		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		String codigoFilial = param.getString("codigoFilial");
		String codigoConvenio = param.getString("codigoConvenio");
		// Returns the XML of the exams of a filial and convenio given as text: on the first
		// connection every exam, or only codigoExame when given; otherwise the exames operations
		// queued under that convenio. Each code becomes a full exame element through xmlExame, and
		// no code gives an empty exames element.
		if(!Funcoes.textoVazio(codigoFilial))
		{
			codigoFilial = codigoNumerico(codigoFilial);
		}
		if(!Funcoes.textoVazio(codigoConvenio))
		{
			codigoConvenio = codigoNumerico(codigoConvenio);
		}
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		String codigoExame = "";
		
		if(!param.isNull("codigoExame"))
		{
			codigoExame = param.getString("codigoExame");
		}
		
		ParametroSet paramRetorno = new ParametroSet();
		StringBuilder buf = new StringBuilder();
		ArrayList<String> exames = new ArrayList<String>();
		
		if(primeiraConexao)
		{
			buf.append("select a.exa_codigo from exames a ");  
			buf.append("where a.fil_codigo = ");
			buf.append(codigoFilial);
			if(!Funcoes.textoVazio(codigoExame))
			{
				buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
			}
			ResultSet rs =  conexao.executeQuery(st, buf.toString());
			while(rs.next())
			{
				exames.add(rs.getString("exa_codigo"));
			}
		}
		else
		{
			try
			{
				// The text-keyed getOperacao overload flags every row as exported and returns the
				// raw concatenated texts, without xmlToTexto and without epa_codigo.
				buf.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "exames"));
				String[] lista = StringUtil.getValores(buf.toString(), "exame");
				String temp;
				
				for (String s : lista)
				{
					temp = StringUtil.getValor(s, "codigo");
					if(!Funcoes.textoVazio(temp))
					{
						exames.add(temp);
					}
				}
				
				conexao.arquivaSQL();
			}
			catch (Exception ex)
			{
				try
				{
					conexao.anulaSQL();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// A failure empties the list, so the reply falls back to an empty exames element
				// instead of an exception.
				exames.clear();
			}
		}
		
		if(!exames.isEmpty())
		{
			retorno.append(getExames(codigoFilial, codigoConvenio, exames.toArray(new String[exames.size()])));
		}
		else
		{
			retorno.append("<exames></exames>");
		}
		
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
		paramRetorno.setString("exames", retorno.toString());
		return paramRetorno;
	}

	
	/**
	 * Obter a lista de exames
	 * @param codigoFilial código da filial do laboratório
	 * @param codigoConvenio código do convenio
	 * @param exames Array de exames
	 * @return <exames></exames> xml com os exames
	 * @throws SQLException Erro ocorrido
	 */
	private String getExames(String codigoFilial, String codigoConvenio, String[] exames) throws SQLException
	{
		// Concatenates one exame element per code inside an exames element; codes without a row
		// add nothing to the text.
		StringBuilder retorno = new StringBuilder("<exames>");
		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		
		for(String s : exames)
		{
			retorno.append(xmlExame(codigoFilial, codigoConvenio, s));
		}
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
		return retorno.append("</exames>").toString();
	}


    /**
     * Writes the XML of one exam code with its setores, materials and principles, using three
     * statements for the three nesting levels. Free-text fields go through StringUtil.textoXML,
     * null numeric columns become the text null, and booleans become true or false.
     */
    private String xmlExame(String filial, String codigoConvenio, String exame) throws SQLException {
        StringBuilder retorno = new StringBuilder();
        ResultSet rs;
        ResultSet rs2;
        ResultSet rs3;
        StringBuilder buf;
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        Statement st3 = conexao.getStatement();
        buf = new StringBuilder();
        buf.append("select a.exa_codigo, a.exa_descricao, a.exa_sexo, a.exa_horaentrada, ");
        buf.append("a.exa_horasaida, a.exa_filtro, a.exa_diagnostico, a.exa_interferencia, a.exa_sinonimo, ");
        buf.append("a.exa_idademax, a.exa_idademin, a.exa_idademaxtipo, a.exa_idademintipo, ");
        buf.append("a.exa_qtdeamostras, a.exa_autorizacao, a.exa_proibido ");
        buf.append("from exames a ");
        buf.append("where a.fil_codigo = ");
        buf.append(literal(filial));
        buf.append(" and exa_codigo = '");
        // The exam code has its single quotes doubled, while filial goes through literal, which
        // quotes and escapes it.
        buf.append(exame == null ? null : exame.replace("'", "''"));
        buf.append("'");
        rs = conexao.executeQuery(st, buf.toString());
        while(rs.next()){
            retorno.append("<exame>");
            retorno.append("<codigoexame>");
            retorno.append(rs.getString("exa_codigo"));
            retorno.append("</codigoexame>");
            retorno.append("<descricao>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_descricao")));
            retorno.append("</descricao>");
            retorno.append("<sexo>");
            retorno.append(rs.getString("exa_sexo"));
            retorno.append("</sexo>");
            retorno.append("<horaentrada>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_horaentrada"))?"null":rs.getString("exa_horaentrada"));
            retorno.append("</horaentrada>");
            retorno.append("<horasaida>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_horasaida"))?"null":rs.getString("exa_horasaida"));
            retorno.append("</horasaida>");
            retorno.append("<filtro>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_filtro")));
            retorno.append("</filtro>");
            retorno.append("<diagnostico>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_diagnostico")));
            retorno.append("</diagnostico>");
            retorno.append("<interferencia>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_interferencia")));
            retorno.append("</interferencia>");
           retorno.append("<sinonimo>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_sinonimo")));
            retorno.append("</sinonimo>");
           retorno.append("<idademax>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_idademax"))?"null":rs.getString("exa_idademax"));
            retorno.append("</idademax>");
            retorno.append("<idademin>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_idademin"))?"null":rs.getString("exa_idademin"));
            retorno.append("</idademin>");
            retorno.append("<idademaxtipo>");
            retorno.append(rs.getString("exa_idademaxtipo"));
            retorno.append("</idademaxtipo>");
            retorno.append("<idademintipo>");
            retorno.append(rs.getString("exa_idademintipo"));
            retorno.append("</idademintipo>");
            retorno.append("<qtdeamostras>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_qtdeamostras"))?"null":rs.getString("exa_qtdeamostras"));
            retorno.append("</qtdeamostras>");
            retorno.append("<autorizacao>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_autorizacao")));
            retorno.append("</autorizacao>");
            retorno.append("<proibido>");
            retorno.append(rs.getBoolean("exa_proibido")?"true":"false");
            retorno.append("</proibido>");
            retorno.append("<setores>");
            buf.delete(0, buf.length());
            buf.append("select exa_codigo, set_codigo, ese_default from examesetor where fil_codigo = ");
            buf.append(literal(filial));
            buf.append(" and exa_codigo = '");
            buf.append(rs.getString("exa_codigo"));
            buf.append("'");
            rs2 = conexao.executeQuery(st2, buf.toString());
            while(rs2.next()){
                retorno.append("<setor>");
                retorno.append("<codigoexame>");
                retorno.append(rs2.getString("exa_codigo"));
                retorno.append("</codigoexame>");
                retorno.append("<codigosetor>");
                retorno.append(rs2.getString("set_codigo"));
                retorno.append("</codigosetor>");
                retorno.append("<default>");
                retorno.append(rs2.getBoolean("ese_default")?"true":"false");
                retorno.append("</default>");
                retorno.append("</setor>");
            }
            retorno.append(Util.criaXML("setor", rs2));
            retorno.append("</setores>");
            retorno.append("<materiais>");
            buf.delete(0, buf.length());
            buf.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
            buf.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
            buf.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
            buf.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
            buf.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
            buf.append("b.prz_descricao, c.met_descricao, d.mco_descricao ");
            buf.append("from examematcoleta a ");
            buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
            buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
            buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(literal(filial));
            buf.append(" and a.exa_codigo = '");
            buf.append(rs.getString("exa_codigo"));
            buf.append("'");
            // Materials forbidden for support are left out; a null flag counts as allowed.
            buf.append(" and (a.emc_proibidoapoio is null OR a.emc_proibidoapoio = false) ");
            rs2 = conexao.executeQuery(st2, buf.toString());
            while(rs2.next()){
                retorno.append("<material>");
                retorno.append("<codigoexame>");
                retorno.append(rs2.getString("exa_codigo"));
                retorno.append("</codigoexame>");
                retorno.append("<codigomaterial>");
                retorno.append(rs2.getString("mco_codigo"));
                retorno.append("</codigomaterial>");
                retorno.append("<descricaomaterial>");
                retorno.append(rs2.getString("mco_descricao"));
                retorno.append("</descricaomaterial>");
                retorno.append("<default>");
                retorno.append(rs2.getBoolean("emc_default")?"true":"false");
                retorno.append("</default>");
                retorno.append("<pergunta>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_pergunta")));
                retorno.append("</pergunta>");
                retorno.append("<preparo>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_preparo")));
                retorno.append("</preparo>");
                retorno.append("<prepamostra>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_prepamostra")));
                retorno.append("</prepamostra>");
                retorno.append("<instrcoleta>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_instrcoleta")));
                retorno.append("</instrcoleta>");
                retorno.append("<inadequada>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_inadequada")));
                retorno.append("</inadequada>");
                retorno.append("<codigoprazo>");
                // The prazo code is replaced by the convenio override from examematconvenioprazo
                // when one exists, one lookup per material.
                retorno.append(this.pegaPrazoEntregaConvenio(filial, rs2.getString("prz_codigo"), rs2.getString("exa_codigo"), rs2.getString("mco_codigo"), codigoConvenio));
                retorno.append("</codigoprazo>");
                retorno.append("<codigometodo>");
                retorno.append(rs2.getString("met_codigo"));
                retorno.append("</codigometodo>");
                retorno.append("<ordem>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_ordem"))?"null":rs2.getString("emc_ordem"));
                retorno.append("</ordem>");
                retorno.append("<pagina>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_pagina"))?"null":rs2.getString("emc_pagina"));
                retorno.append("</pagina>");
                retorno.append("<conservacao>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_conservacao")));
                retorno.append("</conservacao>");
                retorno.append("<diasconserva>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_diasconserva"))?"null":rs2.getString("emc_diasconserva"));
                retorno.append("</diasconserva>");
                retorno.append("<temperaturainicial>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_temperaturainicial"))?"null":rs2.getString("emc_temperaturainicial"));
                retorno.append("</temperaturainicial>");
                retorno.append("<temperaturafinal>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_temperaturafinal"))?"null":rs2.getString("emc_temperaturafinal"));
                retorno.append("</temperaturafinal>");
                retorno.append("<referencia>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_referencia")));
                retorno.append("</referencia>");
                retorno.append("<solicitarjejum>");
                retorno.append(rs2.getBoolean("emc_solicitarjejum")?"true":"false");
                retorno.append("</solicitarjejum>");
                retorno.append("<obrigamedicamento>");
                retorno.append(rs2.getBoolean("emc_obrigamedicamento")?"true":"false");
                retorno.append("</obrigamedicamento>");
                retorno.append("<marcarexterno>");
                retorno.append(rs2.getBoolean("emc_marcarexterno")?"true":"false");
                retorno.append("</marcarexterno>");
                retorno.append("<obrigadum>");
                retorno.append(rs2.getBoolean("emc_obrigadum")?"true":"false");
                retorno.append("</obrigadum>");
                retorno.append("<obrigapeso>");
                retorno.append(rs2.getBoolean("emc_obrigapeso")?"true":"false");
                retorno.append("</obrigapeso>");
                retorno.append("<obrigaaltura>");
                retorno.append(rs2.getBoolean("emc_obrigaaltura")?"true":"false");
                retorno.append("</obrigaaltura>");
                retorno.append("<obrigavolume>");
                retorno.append(rs2.getBoolean("emc_obrigavolume")?"true":"false");
                retorno.append("</obrigavolume>");
                retorno.append("<obrigatempodiurese>");
                retorno.append(rs2.getBoolean("emc_obrigatempodiurese")?"true":"false");
                retorno.append("</obrigatempodiurese>");
                retorno.append("<descricaoprazo>");
                retorno.append(rs2.getString("prz_descricao"));
                retorno.append("</descricaoprazo>");
                retorno.append("<descricaometodo>");
                retorno.append(rs2.getString("met_descricao"));
                retorno.append("</descricaometodo>");
                buf.delete(0, buf.length());
                buf.append("select exa_codigo, mco_codigo, prc_codigo, exp_mensagem ");
                buf.append("from examesprincipios ");
                buf.append("where fil_codigo = ");
                buf.append(literal(filial));
                buf.append(" and exa_codigo = '");
                buf.append(rs2.getString("exa_codigo"));
                buf.append("' and mco_codigo = ");
                buf.append(rs2.getString("mco_codigo"));
                rs3 = conexao.executeQuery(st3, buf.toString());
                // The principios element is written only when at least one principle exists;
                // do-while keeps the first row already fetched.
                if(rs3.next()){
                    retorno.append("<principios>");
                    do{
                        retorno.append("<principio>");
                        retorno.append("<codigoexame>");
                        retorno.append(rs3.getString("exa_codigo"));
                        retorno.append("</codigoexame>");
                        retorno.append("<codigomaterial>");
                        retorno.append(rs3.getString("mco_codigo"));
                        retorno.append("</codigomaterial>");
                        retorno.append("<codigoprincipio>");
                        retorno.append(rs3.getString("prc_codigo"));
                        retorno.append("</codigoprincipio>");
                        retorno.append("<mensagem>");
                        retorno.append(rs3.getString("exp_mensagem"));
                        retorno.append("</mensagem>");
                        retorno.append("</principio>");
                    }while(rs3.next());
                    retorno.append("</principios>");
                }
                retorno.append("</material>");
            }
            retorno.append("</materiais>");
            retorno.append("</exame>");
        }
        conexao.fecharStatement(st3);
        conexao.fecharStatement(st2);
        conexao.fecharStatement(st);
        return retorno.toString();
    }


    private String pegaPrazoEntregaConvenio(String codigoFilial, String prazoOriginal, String exame, String material, String convenio) throws SQLException{
        // Falls back to the material's own prz_codigo: original 2 with an override row holding 5
        // gives 5, and no row gives 2. Each call opens and closes its own statement.
        String retorno = prazoOriginal;
        Statement st = conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("select prz_codigo ");
        buf.append("from examematconvenioprazo ");
        buf.append("where fil_codigo = ").append(literal(codigoFilial)).append(" and exa_codigo = ").append(literal(exame)).append(" ");
        buf.append(" and mco_codigo = ").append(material);
        buf.append(" and con_codigo = ").append(literal(convenio));
        ResultSet rs = conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            retorno = rs.getString("prz_codigo");
        }
        conexao.fecharStatement(st);
        return retorno;
    }


    /**
     * Text-keyed variant used by getExamesEvtevex. Rows are matched by con_codigo only, each one
     * is flagged exported and the 60-day prune runs, both through st2 while st's cursor is read.
     * The operation texts are joined raw.
     */
    private String getOperacao(Statement st, Statement st2, String filial, String convenio, String tabela) throws SQLException{
        StringBuilder bui = new StringBuilder();
        StringBuilder buf = new StringBuilder();
        bui.append("select epa_codigo, epa_operacao from exportaapoio ");
        bui.append("where fil_codigo = "); bui.append(literal(filial)); bui.append(" and con_codigo = "); bui.append(literal(convenio));
        bui.append(" and epa_tabela = "); bui.append(literal(tabela));bui.append(" and (epa_exportado = false or epa_exportado is null)");
        bui.append(" order by epa_codigo ");
        ResultSet rs = conexao.executeQuery(st, bui.toString());
        bui.delete(0, bui.length());
        while(rs.next()){
            buf.delete(0, buf.length());
            buf.append("update exportaapoio set epa_exportado = true ");
            buf.append("where fil_codigo = "); buf.append(literal(filial)); buf.append(" and epa_codigo = ");
            buf.append(rs.getString("epa_codigo"));
            // filial is given to executeUpdate as the filial code text, as the other overload
            // passes String.valueOf of the numeric code.
            conexao.executeUpdate(filial, st2, buf.toString(), true);
            buf.delete(0, buf.length());
            buf.append("delete from exportaapoio where fil_codigo = ").append(literal(filial));
            buf.append(" and con_codigo = ").append(literal(convenio));
            buf.append(" and epa_datahora < current_date - 60 and epa_exportado = true ");
            conexao.executeUpdate(filial, st2, buf.toString(), true);
            bui.append(rs.getString("epa_operacao"));
        }
        return bui.toString();
    }


    private boolean verificaMedico(int filial, String conselho, String crm, String uf) throws SQLException{
        Statement st = conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        // Each part has its single quotes doubled; a null part is written as the text null inside
        // the quotes.
        buf.append("select med_nome from medico where fil_codigo = ").append(filial).append(" and ");
        buf.append("med_conselho = '").append(conselho == null ? null : conselho.replace("'", "''")).append("' and ");
        buf.append("med_crm = '").append(crm == null ? null : crm.replace("'", "''")).append("' and ");
        buf.append("med_uf = '").append(uf == null ? null : uf.replace("'", "''")).append("' ");
        // Only existence matters, so the first row is enough to return true.
        boolean retorno = conexao.executeQuery(st, buf.toString()).next();
        conexao.fecharStatement(st);
        return retorno;
    }


    private int getConvenioApoio(int filial, int codigoConvenio, int codigoConvenioApoiado) throws SQLException{
        Statement st = conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        // Maps the apoiado's convenio code to the local support convenio through convenioapoiado.
        // Example: codigoConvenio 40 with codigoConvenioApoiado 7 mapped to 900 gives 900; with no
        // mapping row it gives 40.
        buf.append("select cap_convenioapoio from convenioapoiado where fil_codigo = ").append(filial);
        buf.append(" and con_codigo = ").append(codigoConvenio);
        buf.append(" and cap_convenioapoiado = ").append(codigoConvenioApoiado);
        ResultSet rs = conexao.executeQuery(st, buf.toString());
        if(rs.next()){
            int convenioApoio = rs.getInt("cap_convenioapoio");
            conexao.fecharStatement(st);
            return convenioApoio;
        }
        conexao.fecharStatement(st);
        return codigoConvenio;
    }


    /**
     * Turns text into a quoted SQL literal with doubled single quotes: d'agua gives 'd''agua'.
     * null gives the bare word null, so the comparison it is used in matches no row.
     */
    private static String literal(String valor) {
        return valor == null ? "null" : "'" + valor.replace("'", "''") + "'";
    }
}
