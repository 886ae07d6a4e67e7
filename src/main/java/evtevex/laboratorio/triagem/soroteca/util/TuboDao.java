package evtevex.laboratorio.triagem.soroteca.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.triagem.RecipienteBean;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.cadastro.triagem.EstanteService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.service.triagem.RecipienteService;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods and no fields; the database methods obtain statements from Conexao on
 * each call, so nothing is kept between calls.
 */
public class TuboDao {

    /**
     * Parses a label whose length must equal the sum of the three configured digit widths, then
     * loads one tube for it, with the default branch as the storing branch. Example with widths 2,
     * 6 and 2: "0100012303" gives tube branch 1, requisition 123 and child recipient 3. Any other
     * length returns null, and a non-digit character makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static Tubo carregaTubo(String etiqueta, boolean ignorarEstante) throws Exception {
        int digFilial = ParametrosGerais.getDigitosTuboFilial();
        int digRequisicao = ParametrosGerais.getDigitosTuboRequisicao();
        int digRecipiente = ParametrosGerais.getDigitosTuboTubo();
        int digTotal = digFilial + digRequisicao + digRecipiente;
        if (digTotal == etiqueta.length()) {
            int codigoFilialTubo = Integer.valueOf(etiqueta.substring(0, digFilial));
            int codigoRequisicao = Integer.valueOf(etiqueta.substring(digFilial, digRequisicao + digFilial));
            int codigoRecipienteFilho = Integer.valueOf(etiqueta.substring(digFilial + digRequisicao));
            // No soroteca code and no estante are passed, so the loader skips the soroteca join
            // and computes the next free soroteca code itself.
            return carregaTubo(Integer.parseInt(Variaveis.filialPadrao), codigoFilialTubo, codigoRequisicao, codigoRecipienteFilho, null, null, ignorarEstante, false);
        }
        // Callers must handle null here, which differs from the empty Tubo that carregaTubo
        // returns when no row matches.
        return null;
    }

    /**
     * Uses the same label parsing as carregaTubo(String, boolean). The result lists every
     * placement found by the nine-argument carregaTubosConsulta, and discarded ones appear only
     * when buscarRemovidos is true.
     */
    public static ArrayList<Tubo> carregaTubosConsulta(String etiqueta, boolean ignorarEstante, boolean buscarRemovidos) throws Exception {
        int digFilial = ParametrosGerais.getDigitosTuboFilial();
        int digRequisicao = ParametrosGerais.getDigitosTuboRequisicao();
        int digRecipiente = ParametrosGerais.getDigitosTuboTubo();
        int digTotal = digFilial + digRequisicao + digRecipiente;
        if (digTotal == etiqueta.length()) {
            int codigoFilialTubo = Integer.valueOf(etiqueta.substring(0, digFilial));
            int codigoRequisicao = Integer.valueOf(etiqueta.substring(digFilial, digRequisicao + digFilial));
            int codigoRecipienteFilho = Integer.valueOf(etiqueta.substring(digFilial + digRequisicao));
            // codigoSoroteca and codigoEstante are null, so only the tube itself restricts the
            // query. Placements of it in any estante can come back, one Tubo per estante and
            // soroteca code.
            return carregaTubosConsulta(Integer.parseInt(Variaveis.filialPadrao), codigoFilialTubo, codigoRequisicao,
                    codigoRecipienteFilho, null, null, ignorarEstante, false, buscarRemovidos);
        }
        return null;
    }

    /**
     * Same label parsing. Returns null for a wrong length; otherwise it returns what the
     * four-argument carregaTubos returns, which is itself null when no undiscarded placement
     * exists.
     */
    public static ArrayList<Tubo> carregaTubos(String etiqueta) throws Exception {
        int digFilial = ParametrosGerais.getDigitosTuboFilial();
        int digRequisicao = ParametrosGerais.getDigitosTuboRequisicao();
        int digRecipiente = ParametrosGerais.getDigitosTuboTubo();
        int digTotal = digFilial + digRequisicao + digRecipiente;
        if (digTotal == etiqueta.length()) {
            int codigoFilialTubo = Integer.valueOf(etiqueta.substring(0, digFilial));
            int codigoRequisicao = Integer.valueOf(etiqueta.substring(digFilial, digRequisicao + digFilial));
            int codigoRecipienteFilho = Integer.valueOf(etiqueta.substring(digFilial + digRequisicao));
            return carregaTubos(Integer.parseInt(Variaveis.filialPadrao), codigoFilialTubo, codigoRequisicao, codigoRecipienteFilho);
        }
        return null;
    }

    /**
     * Builds one Tubo holding every exam that shares the child recipient, across the given
     * requisition or all requisitions grouped with it. If codigoEstante is null or ignorarEstante
     * is true, the soroteca join is left out and the position, estante and user columns come back
     * as SQL nulls; otherwise that estante's placement data is joined in. isCarregandoEstante
     * matters only when the estante is used: false keeps, per sector, only the newest undiscarded
     * soroteca code.
     */
    public static Tubo carregaTubo(int codigoFilial, int codigoFilialTubo, int codigoRequisicao, int codigoRecipienteFilho, Integer codigoSoroteca,
                                   Integer codigoEstante, boolean ignorarEstante, boolean isCarregandoEstante) throws Exception {

        // Two statements are needed because the MAX(eso_codigo) lookup runs while rs is still
        // open. Under JDBC rules, running a new query on st would close rs.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        List<ExameRecipiente> examesRecipiente = new ArrayList<>();

        // requisicoes agrupadas (multiguia) sao consultadas em conjunto
        String codigosMultiguia = "";
        // When grouping is on, verificaMultiGuias supplies the requisitions joined to this one,
        // and they are written as a comma list for the IN clause. For example, an array {120, 121}
        // becomes "120, 121"; otherwise the list is just the single requisition.
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            Integer[] aux = RecepcaoUtil.verificaMultiGuias(String.valueOf(codigoFilialTubo), String.valueOf(codigoRequisicao), true);
            for (int i = 0; i < aux.length; i++) {
                codigosMultiguia += aux[i];
                if (i < aux.length - 1) {
                    codigosMultiguia += ", ";
                }
            }
        } else {
            codigosMultiguia += codigoRequisicao;
        }

        StringBuilder sql = new StringBuilder();
        sql.append(" select distinct a.fil_codigo ");
        // Both branches give the SELECT list the same column names, so the reading code below
        // works either way. The null columns make rs.getInt return 0 for row and column and leave
        // ett_codigo and the user codes null.
        if (codigoEstante == null || ignorarEstante == true) {
            sql.append("       ,null as eso_linhasoroteca");
            sql.append("       ,null as eso_colunasoroteca");
            sql.append("       ,null as eso_datahorasoroteca ");
            sql.append("       ,null as ett_codigo ");
            sql.append("       ,null as eso_datahoradescarte ");
            sql.append("       ,null as usr_coddescarte ");
            sql.append("       ,null as usr_codsoroteca ");
        } else {
            // COALESCE maps a missing position to -1, so with the estante joined, an exam with no
            // position reads as row -1 and column -1 rather than 0.
            sql.append("       ,COALESCE(eso.eso_linhasoroteca, -1) as eso_linhasoroteca");
            sql.append("       ,COALESCE(eso.eso_colunasoroteca, -1) as eso_colunasoroteca");
            sql.append("       ,eso.eso_datahorasoroteca ");
            sql.append("       ,ett.ett_codigo ");
            sql.append("       ,eso.eso_datahoradescarte ");
            sql.append("       ,eso.usr_coddescarte ");
            sql.append("       ,eso.usr_codsoroteca ");
        }
        sql.append("       ,a.req_codigo ");
        sql.append("       ,a.rec_codigo ");
        sql.append("       ,a.rec_kodigo ");
        sql.append("       ,b.exa_codigo ");
        sql.append("       ,b.exa_descricao ");
        sql.append("       ,c.exr_situacao ");
        sql.append("       ,d.pac_codigo ");
        sql.append("       ,d.req_data ");
        sql.append("       ,emc.emc_conservarsoroteca ");
        // A missing conservation time reads as 0, and a missing unit reads as 'D'.
        sql.append("       ,COALESCE(emc.emc_temposoroteca, 0) as emc_temposoroteca ");
        sql.append("       ,COALESCE(emc.emc_tipotemposoroteca, 'D') as emc_tipotemposoroteca ");
        sql.append("       ,mco.mco_codigo ");
        sql.append("       ,mco.mco_abreviatura ");
        sql.append("       ,COALESCE(a.ere_tipo, 'C') as ere_tipo ");
        sql.append("       ,set.set_codigo ");
        sql.append("       ,set.set_descricao ");
        sql.append("       ,set.set_sigla ");
        sql.append("   from examerequisicaorecipiente a ");
        // The join matches the tube's branch through eso.fil_kodigo, while eso.fil_codigo is the
        // storing branch, tested against codigoFilial further down.
        if (codigoEstante != null && ignorarEstante == false) {
            sql.append(" LEFT JOIN examerequisicaosoroteca eso ");
            sql.append(" ON a.fil_codigo = eso.fil_kodigo ");
            sql.append(" AND a.exa_codigo = eso.exa_codigo ");
            sql.append(" AND a.mco_codigo = eso.mco_codigo ");
            sql.append(" AND a.req_codigo = eso.req_codigo ");
            sql.append(" AND a.rec_codigo = eso.rec_codigo");
            sql.append(" AND a.rec_kodigo = eso.rec_kodigo");
            sql.append("   left join estantes ett on eso.fil_codigo = ett.fil_codigo and eso.ett_codigo = ett.ett_codigo ");
        }
        sql.append("   join exames          b   on a.fil_codigo = b.fil_codigo     and a.exa_codigo = b.exa_codigo ");
        sql.append("   join examerequisicao c   on a.fil_codigo = c.fil_codigo     and a.req_codigo = c.req_codigo    and a.exa_codigo = c.exa_codigo   and a.mco_codigo = c.mco_codigo and c.exr_excluido = false ");
        sql.append("   join requisicao      d   on c.fil_codigo = d.fil_codigo     and c.req_codigo = d.req_codigo    and d.req_excluida = false ");
        sql.append("   join examematcoleta  emc on c.fil_codigo = emc.fil_codigo   and c.exa_codigo = emc.exa_codigo  and c.mco_codigo = emc.mco_codigo ");
        sql.append("   join materialcoleta  mco on c.fil_codigo = mco.fil_codigo   and c.mco_codigo = mco.mco_codigo ");
        sql.append("   join examesetor      ese on b.fil_codigo = ese.fil_codigo   and b.exa_codigo = ese.exa_codigo ");
        sql.append("   join setores \t\t\t  set on ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
        // a.fil_codigo is tested against the tube's branch taken from the label, not against the
        // storing branch codigoFilial.
        sql.append("  where a.fil_codigo = ").append(codigoFilialTubo);
        sql.append("    and a.req_codigo IN (").append(codigosMultiguia).append(") ");
        // With the estante joined, the child recipient is matched on the soroteca row rather than
        // on the recipient row, which drops exams that have no placement for that recipient.
        if (codigoEstante == null || ignorarEstante == true) {
            sql.append("    and a.rec_kodigo = ").append(codigoRecipienteFilho);
        } else {
            sql.append("    and eso.rec_kodigo = ").append(codigoRecipienteFilho);
        }
        // A soroteca code narrows the join to that single placement in the storing branch. It is
        // applied only when the estante is also used.
        if (codigoSoroteca != null && codigoEstante != null && ignorarEstante == false) {
            sql.append("    and eso.eso_codigo = ").append(codigoSoroteca);
            sql.append("    and eso.fil_kodigo = ").append(codigoFilialTubo);
            sql.append("    and eso.fil_codigo = ").append(codigoFilial);
        }
        if (codigoEstante != null && ignorarEstante == false) {
            sql.append("    and eso.ett_codigo = ").append(codigoEstante);
        }
        // The row-value IN keeps, for each sector, only the highest undiscarded eso_codigo of this
        // requisition's tube in the estante. Example: with codes 2 and 5 both undiscarded in
        // sector 10, only code 5's rows remain; if 5 were discarded, code 2 would be kept.
        if (codigoEstante != null && ignorarEstante == false && isCarregandoEstante == false) {
            sql.append(" and ((eso.set_codigo, eso.eso_codigo) IN (select set_codigo, MAX(eso_codigo) ")
                    .append("                                             from examerequisicaosoroteca ")
                    .append("                                            where fil_codigo = ").append(codigoFilial)
                    .append("                                              and fil_kodigo = ").append(codigoFilialTubo)
                    .append("                                              and req_codigo = ").append(codigoRequisicao)
                    .append("                                              and rec_kodigo = ").append(codigoRecipienteFilho)
                    .append("                                              and ett_codigo = ").append(codigoEstante)
                    .append("                                              and eso_datahoradescarte IS NULL ")
                    .append("                                            group by set_codigo ")
                    .append(") OR eso.eso_codigo IS NULL) ");
        }

        ResultSet rs = Conexao.executeQuery(st, sql);

        // Each matching row adds one exam with its parent and child recipient. The smallest
        // requisition number seen is kept; for example, rows from 121 and 120 leave 120.
        if (rs.next()) {
            Integer auxMenorRequisicao = null;
            do {
                Exame exame = new Exame(codigoFilial, rs.getInt("req_codigo"),
                        rs.getString("exa_codigo"), rs.getString("exa_descricao"),
                        rs.getString("exr_situacao"), rs.getInt("mco_codigo"),
                        rs.getString("mco_abreviatura"), rs.getInt("set_codigo"),
                        rs.getString("set_descricao"), rs.getInt("emc_temposoroteca"),
                        rs.getString("emc_conservarSoroteca"), rs.getString("emc_tipotemposoroteca"));

                // Recipients are fetched per row through RecipienteService, so each exam carries
                // the parent recipient of its own row.
                RecipienteBean recipientePai = (RecipienteBean) new RecipienteService().get(
                        rs.getString("fil_codigo"), rs.getString("rec_codigo"));
                RecipienteBean recipienteFilho = (RecipienteBean) new RecipienteService().get(
                        rs.getString("fil_codigo"), rs.getString("rec_kodigo"));

                examesRecipiente.add(new ExameRecipiente(exame, recipientePai, recipienteFilho));
                if (auxMenorRequisicao == null || auxMenorRequisicao > rs.getInt("req_codigo")) {
                    auxMenorRequisicao = rs.getInt("req_codigo");
                }
            } while (rs.next());

            // The cursor returns to the first row because branch, patient, estante, position,
            // dates and users are read from that row alone. rs.first() requires a scrollable
            // result set.
            rs.first();
            FilialVO filial = new FilialVO();
            filial.setCodigo(rs.getInt("fil_codigo"));

            PacienteVO paciente = (PacienteVO) new PacienteService().getVO(
                    rs.getString("fil_codigo"), rs.getString("pac_codigo"));

            // ett_codigo is null whenever the estante was not joined, and that null is passed as
            // is to EstanteService.
            EstanteBean estante = (EstanteBean) new EstanteService().get(rs.getString("fil_codigo"), rs.getString("ett_codigo"));

            UsuarioBean usuario = null;
            if (rs.getString("usr_coddescarte") != null) {
                usuario = (UsuarioBean) new UsuarioService().get(rs.getString("usr_coddescarte"));
            }
            if (examesRecipiente.size() > 0) {
                Integer codigoAux = 0;
                // Without a given code, the next soroteca code is MAX(eso_codigo)+1 over every
                // placement, discarded or not, of the requisition group with the first row's
                // parent recipient. A maximum of 4 gives 5, and a NULL maximum gives 0. The query
                // runs on st2, so rs stays usable.
                if (codigoSoroteca == null) {
                    StringBuilder bufCodigo = new StringBuilder();
                    bufCodigo.append(" select MAX(eso_codigo) as codigo ");
                    bufCodigo.append("   from examerequisicaosoroteca ");
                    bufCodigo.append("  where fil_codigo = ").append(codigoFilial);
                    bufCodigo.append("    and fil_kodigo = ").append(codigoFilialTubo);
                    bufCodigo.append(" and req_codigo in( ").append(codigosMultiguia).append(")");
                    bufCodigo.append("    and rec_codigo = ").append(rs.getInt("rec_codigo"));
                    ResultSet rsCodigo = Conexao.executeQuery(st2, bufCodigo.toString());
                    if (rsCodigo != null) {
                        if (rsCodigo.next() && rsCodigo.getString("codigo") != null) {
                            codigoAux = rsCodigo.getInt("codigo");
                            codigoSoroteca = codigoAux = codigoAux + 1;
                        } else {
                            codigoSoroteca = 0;
                        }
                    }
                }
                // The tube-level sector is looked up in the default branch, using the first row's
                // set_codigo.
                SetorVO setor = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao.toString(), rs.getString("set_codigo"));
                Date data = rs.getTimestamp("eso_datahorasoroteca");
                UsuarioBean usuarioSoroteca = null;
                if (rs.getString("usr_codsoroteca") != null) {
                    usuarioSoroteca = (UsuarioBean) new UsuarioService().get(rs.getString("usr_codsoroteca"));
                }
                // If codigoSoroteca is still null because rsCodigo was null, the tube gets code 0.
                Tubo tubo = new Tubo(filial, examesRecipiente, paciente, rs.getInt("eso_linhasoroteca"),
                        rs.getInt("eso_colunasoroteca"), data, estante, rs.getDate("req_data"),
                        rs.getString("ere_tipo"), rs.getTimestamp("eso_datahoradescarte"), usuario, codigoSoroteca == null ? 0 : codigoSoroteca,
                        usuarioSoroteca, auxMenorRequisicao);
                tubo.setSetor(setor);
                return tubo;
            }
        }
        // When no row matches, the method returns an empty Tubo rather than null, so callers must
        // test its contents.
        return new Tubo("", new ArrayList<Exame>());
    }

    /**
     * Returns one Tubo per (estante, soroteca code) pair found for the tube. Because it
     * inner-joins the soroteca and estante tables, only tubes already placed appear.
     * codigoSoroteca and codigoEstante filter whenever they are given; ignorarEstante only turns
     * off the newest-code restriction. buscarRemovidos false hides discarded placements and loads
     * estantes with get, while true includes them and uses getIncluirDescartadas.
     */
    public static ArrayList<Tubo> carregaTubosConsulta(int codigoFilial, int codigoFilialTubo, int codigoRequisicao,
                                                       int codigoRecipienteFilho, Integer codigoSoroteca, Integer codigoEstante, boolean ignorarEstante,
                                                       boolean isCarregandoEstante, boolean buscarRemovidos) throws Exception {

        Statement st = Conexao.getStatement();
        List<Exame> exames = null;

        // requisicoes agrupadas (multiguia) sao consultadas em conjunto
        String codigosMultiguia = "";
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            Integer[] aux = RecepcaoUtil.verificaMultiGuias(String.valueOf(codigoFilialTubo), String.valueOf(codigoRequisicao), true);
            for (int i = 0; i < aux.length; i++) {
                codigosMultiguia += aux[i];
                if (i < aux.length - 1) {
                    codigosMultiguia += ", ";
                }
            }
        } else {
            codigosMultiguia += codigoRequisicao;
        }

        StringBuilder sql = new StringBuilder();
        sql.append(" select distinct a.fil_codigo ");
        sql.append("       ,COALESCE(eso.eso_linhasoroteca, -1) as eso_linhasoroteca");
        sql.append("       ,COALESCE(eso.eso_colunasoroteca, -1) as eso_colunasoroteca");
        sql.append("       ,eso.eso_datahorasoroteca ");
        sql.append("       ,ett.ett_codigo ");
        sql.append("       ,eso.eso_datahoradescarte ");
        sql.append("       ,eso.usr_coddescarte ");
        sql.append("       ,eso.usr_codsoroteca ");
        sql.append("       ,eso.eso_codigo ");
        sql.append("       ,a.req_codigo ");
        sql.append("       ,a.rec_codigo ");
        sql.append("       ,a.rec_kodigo ");
        sql.append("       ,b.exa_codigo ");
        sql.append("       ,b.exa_descricao ");
        sql.append("       ,c.exr_situacao ");
        sql.append("       ,d.pac_codigo ");
        sql.append("       ,d.req_data ");
        sql.append("       ,emc.emc_conservarsoroteca ");
        sql.append("       ,COALESCE(emc.emc_temposoroteca, 0) as emc_temposoroteca ");
        sql.append("       ,COALESCE(emc.emc_tipotemposoroteca, 'D') as emc_tipotemposoroteca ");
        sql.append("       ,mco.mco_codigo ");
        sql.append("       ,mco.mco_abreviatura ");
        sql.append("       ,COALESCE(a.ere_tipo, 'C') as ere_tipo ");
        sql.append("       ,set.set_codigo ");
        sql.append("       ,set.set_descricao ");
        sql.append("       ,eso.eso_codigo ");
        sql.append("   from examerequisicaorecipiente a ");
        sql.append("   join examerequisicaosoroteca eso on a.fil_codigo = eso.fil_kodigo and a.exa_codigo = eso.exa_codigo and a.req_codigo = eso.req_codigo and a.rec_codigo = eso.rec_codigo and a.rec_kodigo = eso.rec_kodigo ");
        sql.append("   join estantes ett on eso.fil_codigo = ett.fil_codigo and eso.ett_codigo = ett.ett_codigo ");
        sql.append("   join exames          b   on a.fil_codigo = b.fil_codigo     and a.exa_codigo = b.exa_codigo ");
        sql.append("   join examerequisicao c   on a.fil_codigo = c.fil_codigo     and a.req_codigo = c.req_codigo    and a.exa_codigo = c.exa_codigo   and a.mco_codigo = c.mco_codigo and c.exr_excluido = false ");
        sql.append("   join requisicao      d   on c.fil_codigo = d.fil_codigo     and c.req_codigo = d.req_codigo    and d.req_excluida = false ");
        sql.append("   join examematcoleta  emc on c.fil_codigo = emc.fil_codigo   and c.exa_codigo = emc.exa_codigo  and c.mco_codigo = emc.mco_codigo ");
        sql.append("   join materialcoleta  mco on c.fil_codigo = mco.fil_codigo   and c.mco_codigo = mco.mco_codigo ");
        sql.append("   join examesetor      ese on b.fil_codigo = ese.fil_codigo   and b.exa_codigo = ese.exa_codigo ");
        sql.append("   join setores \t\t\t  set on ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
        sql.append("  where a.fil_codigo = ").append(codigoFilialTubo);
        sql.append("    and a.req_codigo IN (").append(codigosMultiguia).append(") ");
        sql.append("    and eso.rec_kodigo = ").append(codigoRecipienteFilho);

        if (codigoSoroteca != null) {
            sql.append("    and eso.eso_codigo = ").append(codigoSoroteca);
            sql.append("    and eso.fil_codigo = ").append(codigoFilial);
        }
        if (codigoEstante != null) {
            sql.append("    and eso.ett_codigo = ").append(codigoEstante);
        }
        if (codigoEstante != null && ignorarEstante == false && isCarregandoEstante == false) {
            sql.append(" and ((eso.set_codigo, eso.eso_codigo) IN (select set_codigo, MAX(eso_codigo) ")
                    .append("                                             from examerequisicaosoroteca ")
                    .append("                                            where fil_codigo = ").append(codigoFilial)
                    .append("                                              and fil_kodigo = ").append(codigoFilialTubo)
                    .append("                                              and req_codigo = ").append(codigoRequisicao)
                    .append("                                              and rec_kodigo = ").append(codigoRecipienteFilho)
                    .append("                                              and ett_codigo = ").append(codigoEstante)
                    .append("                                              and eso_datahoradescarte IS NULL ")
                    .append("                                            group by set_codigo ")
                    .append(") OR eso.eso_codigo IS NULL) ");
        }

        if (buscarRemovidos == false) {
            sql.append(" and eso.usr_coddescarte IS NULL ");
            sql.append(" and eso.eso_datahoradescarte IS NULL ");
            sql.append(" and ett.ett_codigo IS NOT NULL ");
        }

        // Ordering by estante and then soroteca code lets the loop below treat consecutive rows
        // with the same pair as one tube.
        sql.append("  order by ett.ett_codigo, eso.eso_codigo ");

        ArrayList<Tubo> tubos = new ArrayList<>();

        ResultSet rs = Conexao.executeQuery(st, sql);
        // Each outer pass starts a group at the current row and records that row's estante and
        // soroteca code; getInt reads a NULL code as 0.
        while (rs.next()) {
            Integer auxMenorRequisicao = null;
            exames = new ArrayList<>();
            int auxCodigoEstante = rs.getInt("ett_codigo");
            int auxCodigoSoroteca = rs.getInt("eso_codigo");

            // agrupa as linhas da mesma estante e amostra em um unico tubo
            do {
                // A row with a different pair ends the group. rs.previous() steps back so that the
                // outer rs.next() lands on that row again as the start of the next group. Example:
                // pairs (1,2),(1,2),(1,3) give one tube of two rows and then one tube of one row.
                if (auxCodigoEstante == rs.getInt("ett_codigo") && auxCodigoSoroteca == rs.getInt("eso_codigo")) {
                    boolean jaExiste = false;
                    // Exam codes are compared ignoring case and together with the material code.
                    // Only the first row of a repeated exam is kept, and only new exams update the
                    // smallest requisition.
                    for (int i = 0; i < exames.size(); ++i) {
                        if (exames.get(i).getCodigo().equalsIgnoreCase(rs.getString("exa_codigo"))
                                && exames.get(i).getCodigoMaterial() == rs.getInt("mco_codigo")) {
                            jaExiste = true;
                            break;
                        }
                    }
                    if (jaExiste == false) {
                        exames.add(new Exame(codigoFilial, rs.getInt("req_codigo"),
                                rs.getString("exa_codigo"), rs.getString("exa_descricao"),
                                rs.getString("exr_situacao"), rs.getInt("mco_codigo"),
                                rs.getString("mco_abreviatura"), rs.getInt("set_codigo"),
                                rs.getString("set_descricao"), rs.getInt("emc_temposoroteca"),
                                rs.getString("emc_conservarSoroteca"), rs.getString("emc_tipotemposoroteca")));
                        if (auxMenorRequisicao == null || auxMenorRequisicao > rs.getInt("req_codigo")) {
                            auxMenorRequisicao = rs.getInt("req_codigo");
                        }
                    }
                } else {
                    rs.previous();
                    break;
                }
            } while (rs.next());
            // If the inner loop ran past the end, the cursor steps back to the last row so the
            // getters below have a current row. On both exits the cursor sits on the group's last
            // row, which supplies the tube-level fields.
            if (rs.isAfterLast()) {
                rs.previous();
            }

            FilialVO filial = new FilialVO();
            // Here the tube's branch is the label branch, while recipients and the estante are
            // looked up in the storing branch codigoFilial.
            filial.setCodigo(codigoFilialTubo);

            RecipienteBean recipientePai = (RecipienteBean) new RecipienteService().get(
                    String.valueOf(codigoFilial), rs.getString("rec_codigo"));
            RecipienteBean recipienteFilho = (RecipienteBean) new RecipienteService().get(
                    String.valueOf(codigoFilial), rs.getString("rec_kodigo"));

            PacienteVO paciente = (PacienteVO) new PacienteService().getVO(rs.getString("fil_codigo"), rs.getString("pac_codigo"));

            EstanteBean estante = null;
            if (buscarRemovidos == false) {
                estante = (EstanteBean) new EstanteService().get(String.valueOf(codigoFilial), rs.getString("ett_codigo"));
            } else {
                estante = (EstanteBean) new EstanteService().getIncluirDescartadas(String.valueOf(codigoFilial), rs.getString("ett_codigo"));
            }
            UsuarioBean usuarioDescarte = null;
            if (rs.getString("usr_coddescarte") != null) {
                usuarioDescarte = (UsuarioBean) new UsuarioService().get(rs.getString("usr_coddescarte"));
            }
            UsuarioBean usuarioSoroteca = null;
            if (rs.getString("usr_codsoroteca") != null) {
                usuarioSoroteca = (UsuarioBean) new UsuarioService().get(rs.getString("usr_codsoroteca"));
            }
            // The sector is built directly from the row values, not through SetorService.
            if (exames.size() > 0) {
                SetorVO setor = new SetorVO();
                setor.setCodigo(rs.getInt("set_codigo"));
                setor.setDescricao(rs.getString("set_descricao"));
                // The tube keeps the requested codigoSoroteca when one was given; otherwise it
                // takes the code from the row.
                Tubo tubo = new Tubo(filial, recipientePai, recipienteFilho, exames, paciente, rs.getInt("eso_linhasoroteca"),
                        rs.getInt("eso_colunasoroteca"), rs.getTimestamp("eso_datahorasoroteca"), estante, rs.getDate("req_data"),
                        rs.getString("ere_tipo"), rs.getTimestamp("eso_datahoradescarte"), usuarioDescarte,
                        codigoSoroteca == null ? rs.getInt("eso_codigo") : codigoSoroteca, usuarioSoroteca, auxMenorRequisicao);
                tubo.setSetor(setor);
                tubos.add(tubo);
            }
        }
        return tubos;
    }

    /**
     * Builds a warning listing each undiscarded placement of the tube in the given sector, in any
     * estante other than estanteAtual, provided that estante is not discarded; returns null when
     * there is none. Requisition groups are not expanded, so only requisicao itself is checked.
     */
    public static String verificaTuboOutraEstante(int filial, int filialTubo, int requisicao, int recipienteFilho, Integer estanteAtual, Integer setor) throws Exception {
        Statement st = Conexao.getStatement();
        StringBuilder sql = new StringBuilder();
        sql.append(" select distinct a.fil_codigo ");
        sql.append("       ,COALESCE(eso.eso_linhasoroteca, -1) as eso_linhasoroteca");
        sql.append("       ,COALESCE(eso.eso_colunasoroteca, -1) as eso_colunasoroteca");
        sql.append("       ,eso.eso_datahorasoroteca ");
        sql.append("       ,ett.ett_codigo ");
        sql.append("       ,eso.eso_datahoradescarte ");
        sql.append("       ,eso.usr_coddescarte ");
        sql.append("       ,eso.usr_codsoroteca ");
        sql.append("       ,a.rec_codigo ");
        sql.append("       ,a.rec_kodigo ");
        sql.append("       ,req.req_data ");
        sql.append("       ,COALESCE(a.ere_tipo, 'C') as ere_tipo ");
        sql.append("   from examerequisicaorecipiente a ");

        sql.append("   left join examerequisicaosoroteca eso on a.fil_codigo = eso.fil_kodigo and a.exa_codigo = eso.exa_codigo and a.req_codigo = eso.req_codigo and a.rec_codigo = eso.rec_codigo ");
        sql.append("   left join estantes ett on eso.fil_codigo = ett.fil_codigo and eso.ett_codigo = ett.ett_codigo ");
        // Requisition is joined from the soroteca side, and together with the WHERE tests on eso,
        // only rows with a placement reach the result.
        sql.append("   join requisicao req on eso.fil_kodigo = req.fil_codigo and eso.req_codigo = req.req_codigo and req.req_excluida = false ");

        sql.append("  where a.fil_codigo = ").append(filialTubo);
        sql.append("    and eso.fil_codigo = ").append(filial);
        sql.append("    and a.req_codigo = ").append(requisicao);
        sql.append("    and a.rec_kodigo = ").append(recipienteFilho);
        sql.append("    and eso.ett_codigo != ").append(estanteAtual);
        sql.append("    and eso.eso_datahoradescarte IS NULL ");
        sql.append("    and ett.ett_datadescarte IS NULL ");
        sql.append("    and eso.set_codigo = ").append(setor);

        ResultSet rs = Conexao.executeQuery(st, sql);
        // Each row adds one line naming the geladeira description, the estante identifier and the
        // position.
        if (rs.next()) {
            StringBuilder msg = new StringBuilder();
            do {
                FilialVO filialVO = new FilialVO();
                filialVO.setCodigo(filial);

                RecipienteBean recipientePaiBean = (RecipienteBean) new RecipienteService().get(
                        rs.getString("fil_codigo"), rs.getString("rec_codigo"));
                RecipienteBean recipienteFilhoBean = (RecipienteBean) new RecipienteService().get(
                        rs.getString("fil_codigo"), rs.getString("rec_kodigo"));
                EstanteBean estanteVO = (EstanteBean) new EstanteService().get(String.valueOf(filial), rs.getString("ett_codigo"));
                UsuarioBean usuarioSoroteca = null;
                if (rs.getString("usr_codsoroteca") != null) {
                    usuarioSoroteca = (UsuarioBean) new UsuarioService().get(rs.getString("usr_codsoroteca"));
                }
                // A Tubo is built only to reuse its estante and position getters for the message;
                // exams, patient and discard user are left empty.
                Tubo tubo = new Tubo(filialVO, recipientePaiBean, recipienteFilhoBean, new ArrayList<Exame>(), null, rs.getInt("eso_linhasoroteca"),
                        rs.getInt("eso_colunasoroteca"), rs.getDate("eso_datahorasoroteca"), estanteVO, rs.getDate("req_data"),
                        rs.getString("ere_tipo"), rs.getTimestamp("eso_datahoradescarte"), null,
                        0, usuarioSoroteca, requisicao);
                // Estante, prateleira and geladeira are dereferenced in a chain, so all three must
                // be present for every listed row.
                msg.append("\nGeladeira: \"" + tubo.getEstante().getPrateleira().getGeladeira().getDescricao() + "\"");
                msg.append(", Estante: \"" + tubo.getEstante().getIdentificador() + "\"");
                // Rows print as letters from 'A' and columns as numbers from 1: row 2, column 4
                // prints "C 5".
                msg.append(", Posi\u00e7\u00e3o: \"" + ((char) ('A' + tubo.getLinhaSoroteca())) + " " + (tubo.getColunaSoroteca() + 1) + "\".");
            } while (rs.next());
            // The fixed opening sentence comes first, then each position line, then a trailing
            // newline.
            return "O tubo j\u00e1 foi adicionado \u00e0 soroteca." + msg.toString() + "\n";
        }
        return null;
    }

    /**
     * Returns every undiscarded placement of one child recipient in one requisition, one Tubo per
     * (estante, soroteca code), or null when there are none. A first query lists the pairs. For
     * each pair, a second query on st2 loads that placement's exam rows, since reusing st would
     * close the outer result set.
     */
    public static ArrayList<Tubo> carregaTubos(int codigoFilial, int codigoFilialTubo, int codigoRequisicao, int codigoRecipienteFilho) throws Exception {

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        ArrayList<Tubo> listaTubos = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        // The WHERE tests on eso columns drop the rows the LEFT JOIN left without a placement, so
        // only placed, undiscarded tubes are listed.
        sql.append(" select distinct eso.ett_codigo ");
        sql.append("        ,eso.eso_codigo ");
        sql.append("   from examerequisicaorecipiente a ");
        sql.append("   left join examerequisicaosoroteca eso on a.fil_codigo = eso.fil_kodigo and a.exa_codigo = eso.exa_codigo and a.req_codigo = eso.req_codigo and a.rec_codigo = eso.rec_codigo ");
        sql.append("   left join estantes ett on eso.fil_codigo = ett.fil_codigo and eso.ett_codigo = ett.ett_codigo ");
        sql.append("   join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
        sql.append("   join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and c.exr_excluido = false ");
        sql.append("   join requisicao d on c.fil_codigo = d.fil_codigo and c.req_codigo = d.req_codigo and d.req_excluida = false ");
        sql.append("   join examematcoleta emc on c.fil_codigo = emc.fil_codigo and c.exa_codigo = emc.exa_codigo and c.mco_codigo = emc.mco_codigo ");
        sql.append("   join materialcoleta mco on c.fil_codigo = mco.fil_codigo and c.mco_codigo = mco.mco_codigo ");
        sql.append("  where a.fil_codigo = ").append(codigoFilialTubo);
        sql.append("    and eso.fil_codigo = ").append(codigoFilial);
        sql.append("    and a.req_codigo = ").append(codigoRequisicao);
        sql.append("    and a.rec_kodigo = ").append(codigoRecipienteFilho);
        sql.append("    and eso.usr_coddescarte IS NULL ");
        sql.append("    and eso.eso_datahoradescarte IS NULL ");
        sql.append("  order by eso.ett_codigo ");
        sql.append("          ,eso.eso_codigo ");

        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        while (rs.next()) {
            // The builder is cleared and reused for each placement's detail query.
            sql.delete(0, sql.length());
            sql.append(" select distinct a.fil_codigo ");
            sql.append("       ,COALESCE(eso.eso_linhasoroteca, -1) as eso_linhasoroteca");
            sql.append("       ,COALESCE(eso.eso_colunasoroteca, -1) as eso_colunasoroteca");
            sql.append("       ,eso.eso_datahorasoroteca ");
            sql.append("       ,ett.ett_codigo ");
            sql.append("       ,eso.eso_datahoradescarte ");
            sql.append("       ,eso.usr_coddescarte ");
            sql.append("       ,eso.usr_codsoroteca ");
            sql.append("       ,d.req_codigo ");
            sql.append("       ,a.rec_codigo ");
            sql.append("       ,a.rec_kodigo ");
            sql.append("       ,b.exa_codigo ");
            sql.append("       ,b.exa_descricao ");
            sql.append("       ,c.exr_situacao ");
            sql.append("       ,d.pac_codigo ");
            sql.append("       ,d.req_data ");
            sql.append("       ,emc.emc_conservarsoroteca ");
            sql.append("       ,COALESCE(emc.emc_temposoroteca, 0) as emc_temposoroteca ");
            sql.append("       ,COALESCE(emc.emc_tipotemposoroteca, 'D') as emc_tipotemposoroteca ");
            sql.append("       ,mco.mco_codigo ");
            sql.append("       ,mco.mco_abreviatura ");
            sql.append("       ,COALESCE(a.ere_tipo, 'C') as ere_tipo");
            sql.append("       ,set.set_codigo ");
            sql.append("       ,set.set_descricao ");

            sql.append("   from examerequisicaorecipiente    a ");
            sql.append("   left join examerequisicaosoroteca eso on a.fil_codigo = eso.fil_kodigo and a.exa_codigo = eso.exa_codigo and a.req_codigo = eso.req_codigo and a.rec_codigo = eso.rec_codigo ");
            sql.append("   left join estantes     ett on eso.fil_codigo = ett.fil_codigo and eso.ett_codigo = ett.ett_codigo ");
            sql.append("   join exames            b   on a.fil_codigo = b.fil_codigo     and a.exa_codigo = b.exa_codigo ");
            sql.append("   join examerequisicao   c   on a.fil_codigo = c.fil_codigo     and a.req_codigo = c.req_codigo     and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and c.exr_excluido = false ");
            sql.append("   join requisicao        d   on c.fil_codigo = d.fil_codigo     and c.req_codigo = d.req_codigo     and d.req_excluida = false ");
            sql.append("   join examematcoleta    emc on c.fil_codigo = emc.fil_codigo   and c.exa_codigo = emc.exa_codigo   and c.mco_codigo = emc.mco_codigo ");
            sql.append("   join materialcoleta    mco on c.fil_codigo = mco.fil_codigo   and c.mco_codigo = mco.mco_codigo ");
            // The sector join also matches eso.set_codigo, so each exam takes the sector its
            // placement was recorded under. With no match, set_codigo reads as 0 and set_descricao
            // as null.
            sql.append("   left join examesetor   ese on a.fil_codigo = ese.fil_codigo   and a.exa_codigo = ese.exa_codigo   and eso.set_codigo = ese.set_codigo ");
            sql.append("   left join setores      set on ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
            sql.append("  where a.fil_codigo = ").append(codigoFilialTubo);
            sql.append("    and eso.fil_codigo = ").append(codigoFilial);
            sql.append("    and a.req_codigo = ").append(codigoRequisicao);
            sql.append("    and a.rec_kodigo = ").append(codigoRecipienteFilho);
            // The pair from the outer row pins the detail query to a single placement.
            sql.append("    and eso.ett_codigo = ").append(rs.getInt("ett_codigo"));
            sql.append("    and eso.eso_codigo = ").append(rs.getInt("eso_codigo"));
            ResultSet rsTubo = Conexao.executeQuery(st2, sql);
            if (rsTubo.next()) {
                Integer auxMenor = null;
                StringBuilder conservarSoroteca = new StringBuilder();
                List<Exame> exames = new ArrayList<>();
                do {
                    exames.add(new Exame(codigoFilial, rsTubo.getInt("req_codigo"), rsTubo.getString("exa_codigo"),
                            rsTubo.getString("exa_descricao"), rsTubo.getString("exr_situacao"),
                            rsTubo.getInt("mco_codigo"), rsTubo.getString("mco_abreviatura"),
                            rsTubo.getInt("set_codigo"), rsTubo.getString("set_descricao"),
                            rsTubo.getInt("emc_temposoroteca"), rsTubo.getString("emc_conservarSoroteca"),
                            rsTubo.getString("emc_tipotemposoroteca")));
                    // tempo de conservacao convertido em dias
                    Integer mult = 1;
                    if (rsTubo.getString("emc_tipotemposoroteca").equalsIgnoreCase("M")) {
                        mult = 30;
                    } else if (rsTubo.getString("emc_tipotemposoroteca").equalsIgnoreCase("A")) {
                        mult = 365;
                    }
                    Integer aux = rsTubo.getInt("emc_temposoroteca") * mult;
                    if (auxMenor == null || (aux < auxMenor && aux > 0) || (auxMenor == 0 && aux > 0)) {
                        auxMenor = aux;
                    }
                    if (rsTubo.getString("emc_conservarSoroteca") != null) {
                        if (conservarSoroteca.length() > 0) {
                            conservarSoroteca.append("\n");
                        }
                        conservarSoroteca.append(rsTubo.getString("emc_conservarSoroteca"));
                    }
                } while (rsTubo.next());

                // The cursor goes back to the first detail row for the tube-level fields. The
                // placement date is read with getDate, so the time part that carregaTubo keeps
                // with getTimestamp is lost here.
                rsTubo.first();
                FilialVO filial = new FilialVO();
                filial.setCodigo(codigoFilialTubo);

                RecipienteBean recipientePaiBean = (RecipienteBean) new RecipienteService().get(
                        String.valueOf(codigoFilial), rsTubo.getString("rec_codigo"));
                RecipienteBean recipienteFilhoBean = (RecipienteBean) new RecipienteService().get(
                        String.valueOf(codigoFilial), rsTubo.getString("rec_kodigo"));

                PacienteVO paciente = (PacienteVO) new PacienteService().getVO(rsTubo.getString("fil_codigo"), rsTubo.getString("pac_codigo"));

                EstanteBean estante = (EstanteBean) new EstanteService().get(String.valueOf(codigoFilial), rsTubo.getString("ett_codigo"));
                UsuarioBean usuarioDescarte = null;
                if (rsTubo.getString("usr_coddescarte") != null) {
                    usuarioDescarte = (UsuarioBean) new UsuarioService().get(rsTubo.getString("usr_coddescarte"));
                }
                UsuarioBean usuarioSoroteca = null;
                if (rsTubo.getString("usr_codsoroteca") != null) {
                    usuarioSoroteca = (UsuarioBean) new UsuarioService().get(rsTubo.getString("usr_codsoroteca"));
                }
                if (exames.size() > 0) {
                    // The soroteca code comes from the outer row. The smallest requisition is
                    // simply codigoRequisicao, because this method does not expand requisition
                    // groups.
                    Tubo tubo = new Tubo(filial, recipientePaiBean, recipienteFilhoBean, exames, paciente,
                            rsTubo.getInt("eso_linhasoroteca"), rsTubo.getInt("eso_colunasoroteca"),
                            rsTubo.getDate("eso_datahorasoroteca"), estante, rsTubo.getDate("req_data"),
                            rsTubo.getString("ere_tipo"),
                            rsTubo.getTimestamp("eso_datahoradescarte"), usuarioDescarte,
                            rs.getInt("eso_codigo"), usuarioSoroteca, codigoRequisicao);

                    listaTubos.add(tubo);

                }
            }
        }
        // An empty result is returned as null, not as an empty list, so callers must check for
        // null.
        if (listaTubos.size() == 0) {
            return null;
        }
        return listaTubos;
    }

    /**
     * Loads every undiscarded placement of one requisition, with one carregaTubo call per distinct
     * child recipient, soroteca code and estante. ignorarEstante is true in those calls, so
     * carregaTubo neither joins the soroteca table nor filters by code. Each Tubo carries its
     * code, but the placement columns are null.
     */
    public static List<Tubo> carregaTubos(int codigoFilial, int codigoFilialTubo, int codigoRequisicao) throws Exception {

        List<Tubo> tubos = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append(" select a.rec_kodigo ");
        sql.append("       ,a.eso_codigo ");
        sql.append("       ,a.ett_codigo ");
        sql.append("   from examerequisicaosoroteca a ");
        sql.append("   join examerequisicao c on a.fil_kodigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        sql.append("   join requisicao d on a.fil_kodigo = d.fil_codigo and a.req_codigo = d.req_codigo ");
        sql.append("  where a.fil_kodigo = ").append(codigoFilialTubo);
        sql.append("    and a.fil_codigo = ").append(codigoFilial);
        sql.append("    and a.req_codigo = ").append(codigoRequisicao);
        sql.append("    and c.exr_excluido = false ");
        sql.append("    and d.req_excluida = false ");
        sql.append("    and a.eso_datahoradescarte is null ");
        // Grouping by recipient, code and estante gives one row per placement, even though
        // gravarTubo stores one row per exam.
        sql.append("  group by a.rec_kodigo ");
        sql.append("       ,a.eso_codigo ");
        sql.append("       ,a.ett_codigo ");
        sql.append("  order by a.ett_codigo ");
        sql.append("          ,a.rec_kodigo ");
        sql.append("          ,a.eso_codigo ");
        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        while (rs.next()) {
            // ett_codigo is passed as null when the column is NULL, because getInt would turn it
            // into 0.
            tubos.add(carregaTubo(codigoFilial, codigoFilialTubo, codigoRequisicao, rs.getInt("rec_kodigo"),
                    rs.getInt("eso_codigo"), rs.getString("ett_codigo") == null ? null : rs.getInt("ett_codigo"), true, false));
        }
        st.close();
        return tubos;
    }

    /**
     * Leaves discarded placements out.
     */
    public static List<Tubo> carregaTubosConsulta(int codigoFilial, int codigoFilialTubo, int codigoRequisicao) throws Exception {
        return carregaTubosConsulta(codigoFilial, codigoFilialTubo, codigoRequisicao, false);
    }

    /**
     * Expands the requisition into its group when grouping is on, lists the group's distinct
     * placements, and loads each one through the nine-argument carregaTubosConsulta, appending
     * every tube it returns. consultarDescartado both keeps discarded placements in the listing
     * and is passed on as buscarRemovidos.
     */
    public static List<Tubo> carregaTubosConsulta(int codigoFilial, int codigoFilialTubo,
                                                  int codigoRequisicao, boolean consultarDescartado) throws Exception {
        List<Tubo> tubos = new ArrayList<>();

        String codigosMultiguia = "";
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            Integer[] aux = RecepcaoUtil.verificaMultiGuias(String.valueOf(codigoFilialTubo), String.valueOf(codigoRequisicao), true);
            for (int i = 0; i < aux.length; i++) {
                codigosMultiguia += aux[i];
                if (i < aux.length - 1) {
                    codigosMultiguia += ", ";
                }
            }
        } else {
            codigosMultiguia += codigoRequisicao;
        }

        StringBuilder sql = new StringBuilder();
        sql.append(" select a.rec_kodigo ");
        sql.append("       ,a.eso_codigo ");
        sql.append("       ,a.ett_codigo ");
        sql.append("   from examerequisicaosoroteca a ");
        sql.append("   join examerequisicao c on a.fil_kodigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        sql.append("   join requisicao d on a.fil_kodigo = d.fil_codigo and a.req_codigo = d.req_codigo ");
        sql.append("  where a.fil_kodigo = ").append(codigoFilialTubo);
        sql.append("    and a.fil_codigo = ").append(codigoFilial);
        sql.append("    and a.req_codigo IN (").append(codigosMultiguia).append(") ");
        sql.append("    and c.exr_excluido = false ");
        sql.append("    and d.req_excluida = false ");
        if (consultarDescartado == false) {
            sql.append("    and a.eso_datahoradescarte is null ");
        }
        sql.append("  group by a.rec_kodigo ");
        sql.append("       ,a.eso_codigo ");
        sql.append("       ,a.ett_codigo ");
        sql.append("  order by a.ett_codigo ");
        sql.append("          ,a.rec_kodigo ");
        sql.append("          ,a.eso_codigo ");

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        while (rs.next()) {
            // ignorarEstante is true, so the newest-code restriction is off, but the soroteca code
            // and estante still filter the inner query. The inner call gets codigoRequisicao and
            // expands the group again on its own.
            ArrayList<Tubo> aux = carregaTubosConsulta(codigoFilial, codigoFilialTubo, codigoRequisicao, rs.getInt("rec_kodigo"),
                    rs.getInt("eso_codigo"), rs.getString("ett_codigo") == null ? null : rs.getInt("ett_codigo"), true, false, consultarDescartado);
            for (int i = 0; i < aux.size(); i++) {
                tubos.add(aux.get(i));
            }
        }
        st.close();

        return tubos;
    }

    /**
     * Lists undiscarded placements across all of a patient's requisitions and loads each one
     * through carregaTubo with the estante joined. With isCarregandoEstante true the newest-code
     * restriction is off, so each call returns the placement named by its soroteca code and
     * estante.
     */
    public static List<Tubo> carregaTubosPaciente(int codigoFilial, int codigoFilialTubo, int codigoPaciente) throws Exception {
        List<Tubo> tubos = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append(" select b.rec_kodigo ");
        sql.append("       ,a.req_codigo ");
        sql.append("       ,b.eso_codigo ");
        sql.append("       ,b.ett_codigo ");
        sql.append("   from requisicao a ");
        sql.append("   join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
        // The soroteca row is matched on each exam and material of the requisition, and the
        // grouping below collapses the per-exam rows into one row per placement.
        sql.append("   join examerequisicaosoroteca b on a.fil_codigo = b.fil_kodigo and a.req_codigo = b.req_codigo and c.exa_codigo = b.exa_codigo and c.mco_codigo = b.mco_codigo ");
        sql.append("  where a.fil_codigo = ").append(codigoFilialTubo);
        sql.append("    and b.fil_codigo = ").append(codigoFilial);
        sql.append("    and a.pac_codigo = ").append(codigoPaciente);
        sql.append("    and a.req_excluida = false ");
        sql.append("    and c.exr_excluido = false ");
        sql.append("    and b.eso_datahoradescarte is null ");
        sql.append("  group by b.rec_kodigo ");
        sql.append("          ,a.req_codigo ");
        sql.append("          ,b.eso_codigo ");
        sql.append("          ,b.ett_codigo ");
        sql.append("  order by b.ett_codigo ");
        sql.append("          ,b.rec_kodigo ");
        sql.append("          ,b.eso_codigo ");
        // The statement takes no parameters; every value is already written into the SQL text.
        PreparedStatement prst = Conexao.getPreparedStatement(sql.toString());
        ResultSet rs = prst.executeQuery();
        while (rs.next()) {
            tubos.add(carregaTubo(codigoFilial, codigoFilialTubo, rs.getInt("req_codigo"), rs.getInt("rec_kodigo"),
                    rs.getInt("eso_codigo"), rs.getString("ett_codigo") == null ? null : rs.getInt("ett_codigo"), false, true));
        }
        prst.close();
        return tubos;
    }

    /**
     * Loads every undiscarded tube placed in an estante, with one carregaTubo call per soroteca
     * row, and reports progress through threadMensagem when one is given. isCarregandoEstante goes
     * straight to carregaTubo, where true skips the newest-code-per-sector restriction.
     */
    public static List<Tubo> carregaTubosEstante(int codigoFilial, int codigoEstante, SplashMensagem threadMensagem,
                                                 boolean isCarregandoEstante) throws Exception {
        List<Tubo> tubos = new ArrayList<Tubo>();
        StringBuilder sql = new StringBuilder();
        sql.append(" select a.fil_kodigo ");
        sql.append("       ,a.req_codigo ");
        sql.append("       ,a.rec_kodigo ");
        sql.append("       ,a.eso_codigo ");
        sql.append("       ,a.ett_codigo ");
        sql.append("   from examerequisicaosoroteca a ");
        sql.append("   join examerequisicao c on a.fil_kodigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        sql.append("   join requisicao d on a.fil_kodigo = d.fil_codigo and a.req_codigo = d.req_codigo ");
        sql.append("  where a.fil_codigo = ").append(codigoFilial);
        sql.append("    and a.ett_codigo = ").append(codigoEstante);
        sql.append("    and c.exr_excluido = false ");
        sql.append("    and d.req_excluida = false ");
        sql.append("    and a.eso_datahoradescarte is null ");
        sql.append("  order by a.rec_kodigo ");
        PreparedStatement prst = Conexao.getPreparedStatement(sql.toString());
        int i = 0;
        int qtde = 0;
        // The rows are counted first to get the total for the percentage. This walks the whole
        // result and then rewinds with beforeFirst, which requires a scrollable result set.
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
        while (rs.next()) {
            ++qtde;
        }
        rs.beforeFirst();
        while (rs.next()) {
            // fil_kodigo from the row is the tube's branch and codigoFilial is the storing branch.
            // ett_codigo cannot be NULL here because the WHERE clause fixes it.
            tubos.add(carregaTubo(codigoFilial, rs.getInt("fil_kodigo"), rs.getInt("req_codigo"), rs.getInt("rec_kodigo"),
                    rs.getInt("eso_codigo"), rs.getInt("ett_codigo"), false, isCarregandoEstante));
            if (threadMensagem != null) {
                // Integer division happens before rounding: with 3 rows the updates show 100/3 =
                // 33%, then 66%, then 100%. qtde is at least 1 whenever this loop runs.
                threadMensagem.setText("Carregando tubos - " + (int) Funcoes.arredondar(((++i) * 100) / qtde, 2) + "%");
            }
        }
        prst.close();
        return tubos;
    }

    /**
     * Does nothing for a null tube or one flagged neither inserted nor removed. For each distinct
     * exam, an inserted tube with no undiscarded row at its position gets a new row; otherwise a
     * removed tube gets its discard time and user stamped. The estante auto-copy is saved after
     * every exam. Setor, filial, child recipient, the parent recipient for each exam code and the
     * estante are all dereferenced, so all of them must be set.
     */
    public static void gravarTubo(Tubo tubo, EstanteBean estante) throws Exception {
        if (tubo == null) {
            return;
        }
        if (!tubo.inserido && !tubo.removido) {
            return;
        }

        // Duplicates are dropped using Exame.equals, so the same exam is not written twice for one
        // tube.
        List<Exame> exames = filtrarExamesRepetidos(tubo.getExames());
        for (Exame exame : exames) {
            StringBuilder buf = new StringBuilder();
            // tuboExistente returns true when no undiscarded row matches this exam at the same
            // estante, row and column, so a true result is what allows the insert.
            boolean tuboExistente = tuboExistente(exame, tubo, estante);
            // insere somente se o tubo ainda nao foi gravado nessa posicao
            if (tubo.inserido && tuboExistente) {
                buf.delete(0, buf.length());
                // fil_codigo gets the default (storing) branch and fil_kodigo the tube's branch,
                // matching how the loaders join these two columns.
                buf.append(" insert into examerequisicaosoroteca (fil_codigo, exa_codigo, mco_codigo, req_codigo, rec_codigo, ett_codigo, eso_codigo, eso_datahorasoroteca, eso_linhasoroteca, eso_colunasoroteca, eso_datahoradescarte, usr_codsoroteca, usr_coddescarte, set_codigo, fil_kodigo, rec_kodigo) ");
                buf.append("      values(").append(Variaveis.filialPadrao);
                buf.append("            ,'").append(textoLiteral(exame.getCodigo())).append("' ");
                buf.append("            ,").append(exame.getCodigoMaterial());
                buf.append("            ,").append(exame.getCodigoRequisicao());
                buf.append("            ,").append(tubo.getRecipientePai(exame.getCodigo()).getCodigo());
                buf.append("            ,").append(estante.getCodigo()).append(" ");
                // The tube's soroteca code, such as the MAX+1 computed by carregaTubo, links all
                // exam rows of this placement together.
                buf.append("            ,").append(tubo.getCodigoSoroteca());
                // The placement time is the local clock in yyyy-MM-dd HH:mm:ss, and the user is
                // the current login with its quotes doubled.
                buf.append("            ,'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
                buf.append("            ,").append(tubo.getLinhaSoroteca());
                buf.append("            ,").append(tubo.getColunaSoroteca());
                buf.append("            ,").append("null ");
                buf.append("            ,'").append(textoLiteral(Variaveis.login)).append("' ");
                buf.append("            ,").append("null ");
                buf.append("            ,").append(tubo.getSetor().getCodigo());
                buf.append("            ,").append(tubo.getFilial().getCodigo());
                buf.append("            ,").append(tubo.getRecipienteFilho().getCodigo()).append(") ");
                // The insert runs through Conexao.execute for the default branch, and arquivaSQL
                // follows each insert but not the update below.
                Conexao.execute(Variaveis.filialPadrao, Conexao.getStatement(), buf.toString(), true);
                Conexao.arquivaSQL();
            } else if (tubo.removido) {
                buf.append(" update examerequisicaosoroteca ");
                // The update matches the placement by branch, requisition, parent and child
                // recipient, exam, material, soroteca code and estante, and sets the discard time
                // and user on every matching row.
                buf.append("    set eso_datahoradescarte = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
                buf.append("       ,usr_coddescarte = '").append(textoLiteral(Variaveis.login)).append("' ");
                buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                buf.append("    and fil_kodigo = ").append(tubo.getFilial());
                buf.append("    and req_codigo = ").append(exame.getCodigoRequisicao());
                buf.append("    and rec_codigo = ").append(tubo.getRecipientePai(exame.getCodigo()).getCodigo());
                buf.append("    and exa_codigo = '").append(textoLiteral(exame.getCodigo())).append("' ");
                buf.append("    and mco_codigo = '").append(exame.getCodigoMaterial()).append("' ");
                buf.append("    and eso_codigo = ").append(tubo.getCodigoSoroteca());
                buf.append("    and ett_codigo = ").append(estante.getCodigo());
                buf.append("    and rec_kodigo = ").append(tubo.getRecipienteFilho().getCodigo());
                Conexao.executeUpdate(Variaveis.filialPadrao, Conexao.getStatement(), buf.toString(), true);
            }

            // Called after each exam whether or not a statement ran for it, so a tube with three
            // distinct exams triggers three calls.
            new EstanteService().gravaAutoCopiaSemCommit(estante, 1, Variaveis.filialPadrao, null);
        }
    }

    /**
     * Verifica se o tubo ainda nao esta cadastrado, sem descarte, nessa posicao da estante.
     *
     * @param exame
     * @param tubo
     * @param estante
     * @return false se o tubo ja existir
     * @throws SQLException
     */
    private static boolean tuboExistente(Exame exame, Tubo tubo, EstanteBean estante) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select exa_codigo from examerequisicaosoroteca");
        buf.append(" where fil_codigo =").append(Variaveis.filialPadrao);
        buf.append(" and exa_codigo = '").append(textoLiteral(exame.getCodigo())).append("'");
        buf.append(" and mco_codigo = '").append(exame.getCodigoMaterial()).append("'");
        buf.append(" and req_codigo = ").append(exame.getCodigoRequisicao());
        buf.append(" and rec_codigo = ").append(tubo.getRecipientePai(exame.getCodigo()).getCodigo());
        buf.append(" and fil_kodigo = ").append(tubo.getFilial());
        buf.append(" and rec_kodigo = ").append(tubo.getRecipienteFilho().getCodigo());
        // Only rows without a discard user count, so a position freed by a discard can take a new
        // tube.
        buf.append(" and usr_coddescarte is null");
        buf.append("    and ett_codigo = ").append(estante.getCodigo());
        buf.append(" and eso_linhasoroteca = ").append(tubo.getLinhaSoroteca());
        buf.append(" and eso_colunasoroteca = ").append(tubo.getColunaSoroteca());
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        // When a row exists, the answer is Funcoes.textoVazio of its exa_codigo, so a row with an
        // exam code blocks the insert.
        if (rs.next()) {
            return (Funcoes.textoVazio(rs.getString("exa_codigo")));
        } else {
            return true;
        }
    }

    /**
     * Doubles single quotes so the value can sit inside an SQL string literal; for example, O'B
     * becomes O''B. A null value stays null.
     */
    private static String textoLiteral(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Keeps the first occurrence of each exam in the original order, checking with List.contains
     * and therefore Exame.equals. The check is quadratic in the list size.
     */
    private static List<Exame> filtrarExamesRepetidos(List<Exame> exames) {
        List<Exame> filtrado = new ArrayList<Exame>();
        for (Exame exame : exames) {
            if (!filtrado.contains(exame)) {
                filtrado.add(exame);
            }
        }
        return filtrado;
    }

    /**
     * Verifica se h\u00e1 algum cadastro para um tubo espec\u00edfico
     */
    public static boolean contemCadastro(DescritorCodigoEtiqueta dce) {
        Statement st = Conexao.getStatement();
        // Returns false when Conexao supplies no statement.
        if (st != null) {
            try {
                // A null descriptor makes the group lookup use the default branch and a null
                // requisition.
                Integer[] is = RecepcaoUtil.verificaMultiGuias(st,
                        (dce == null ? Variaveis.filialPadrao : dce.getFilial()),
                        (dce != null ? dce.getRequisicao() : null), true);

                StringBuilder bui = new StringBuilder("select a.fil_codigo from examerequisicaorecipiente a ");
                bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
                bui.append("where a.fil_codigo = " );

                if (dce != null) {
                    bui.append(dce.getFilial());
                }

                // The IN list is used only when grouping is on and the group holds more than one
                // requisition. A null or single-entry group falls back to the descriptor's own
                // requisition.
                if (is != null && is.length > 1 && ParametrosGerais.isAgruparGuiasInterface()) {
                    bui.append(" and a.req_codigo in (");

                    for (int i = 0; i < is.length; i++) {
                        if (i > 0) {
                            bui.append(", ");
                        }
                        bui.append(is[i]);
                    }
                    bui.append(") ");

                } else {
                    bui.append(" and a.req_codigo = ");
                    bui.append(dce.getRequisicao());
                }

                bui.append(" and a.rec_kodigo = ");
                bui.append(dce.getTubo());
                bui.append(" and c.exr_excluido = false ");

                // first() is true when at least one row exists, meaning an undeleted exam is
                // registered for that child recipient in the requisition or its group.
                return Conexao.executeQuery(st, bui.toString()).first();
            } catch (Exception e) {
                // Any failure closes the statement, shows the error under "Triagem" and returns
                // false. This includes a null descriptor reaching dce.getRequisicao() or
                // dce.getTubo().
                Conexao.fecharStatement(st);
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "Triagem");
                return false;
            }
        }
        return false;
    }
}
