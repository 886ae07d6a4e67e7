/*
 * Reads and retires material lot rows (materiallote), together with the stock entries linked to
 * each lot. Key-map lookups turn their map into a where clause and go through the inherited load
 * methods, while buscaMaterialLote runs its own join query and fills beans and value objects
 * column by column. Each lot bean gets its stock entries attached afterwards, either through
 * MaterialLoteLanctoEstoqueService or through one extra query per lot, so lots load first and
 * entries second. Removal never deletes rows: it finds the lots linked to a stock entry in
 * materiallotelanctoestoque and marks each as removed, stamping the time and the logged-in user
 * from Variaveis. All SQL goes through the static Conexao helpers.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.TipoMaterialVO;
import evtevex.model.vo.estoque.UnidadeMedidaVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.estoque.MaterialLoteLanctoEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lot access keyed by several columns at once, branch plus lot code. Of the single-string lookups,
 * getBean(String) and getVO(String, String) always return null, and getVO(String) falls back to
 * the default branch, so the map-based methods are the ones that pick the branch.
 */
public class MaterialLoteDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    /**
     * One service instance per DAO; carregaDadosLanctosEstoque uses it to fetch the stock entries
     * of each lot loaded through getBean(Map) and getBeans.
     */
    MaterialLoteLanctoEstoqueService materialLoteLanctoEstoqueService = new MaterialLoteLanctoEstoqueService();

    /**
     * Passes straight to the inherited loader. The where argument must be a complete fragment that
     * starts with "where", as getVO(String) builds it.
     */
    public Set loadVO(Class cls,String where) throws ThreadDaoException {
        return super.loadVO(cls, where);
    }

    /**
     * Always returns null, whatever the code. A lot can't be identified by one key alone here.
     */
    @Deprecated
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // Parsed as long so that only a numeric code reaches the SQL text below.
        long codigoLote;
        try {
            // trim lets " 12 " through as 12. A null code raises NullPointerException and "abc"
            // raises NumberFormatException; both are caught and give null.
            codigoLote = Long.parseLong(codigo.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
        // The branch is always Variaveis.filialPadrao. Code 12 becomes " where fil_codigo =
        // <default branch> and mll_codigo = 12".
        String where = " where fil_codigo = "+ Variaveis.filialPadrao+" and mll_codigo = "+codigoLote;
        Set<MaterialLoteVO> materiais = loadVO(MaterialLoteVO.class,where);
        // Zero matches and several matches are treated alike and give null; only a unique lot is
        // returned.
        if(materiais == null || materiais.size() == 0 || materiais.size() > 1){
            return null;
        }
        // The set has exactly one element at this point, so index 0 is that lot.
        return materiais.toArray(new MaterialLoteVO[0])[0];
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Each map entry becomes one "column=value" condition. The values are formatted by
        // getValorParaBanco.
        List<String> wheres = new ArrayList<>();
        // HashMap key order is unspecified, but the conditions are joined with "and", so their
        // order does not change the result. An empty map leaves " where " with no condition after
        // it, so callers must pass at least one key.
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        // Unlike getBeans there is no mll_removido filter, so a lot already marked removed can
        // still be returned here.
        Set<MaterialLoteBean> matLote = load(MaterialLoteBean.class, " where " + StringUtil.implode(wheres, " and "));
        if(matLote == null || matLote.size() == 0 || matLote.size() > 1){
            return null;
        }
        // Exactly one bean remains after the size check.
        MaterialLoteBean materialLoteBean = matLote.toArray(new MaterialLoteBean[]{})[0];
        // Entries load only after the lot is known to be unique. This needs getFilial() to be
        // non-null on the loaded bean.
        carregaDadosLanctosEstoque(materialLoteBean);
        return materialLoteBean;
    }

    /**
     * Returns every lot matching the keys that is not removed. isMostrarConsumidos decides whether
     * fully consumed lots are included.
     */
    public ArrayList<MaterialLoteBean> getBeans(Map<String, Object> chaves, boolean isMostrarConsumidos) throws ThreadDaoException {
        List<String> wheres = new ArrayList<>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        // Removed lots are excluded in every case, whatever keys the caller passes.
        wheres.add(" not mll_removido ");
        String where = " where " + StringUtil.implode(wheres, " and ");
        // Example: a lot with quantity 10 and 10 consumed is left out when the flag is false;
        // quantity 10 with 7 consumed stays in.
        if(!isMostrarConsumidos){
            where += " and mll_quantidade > mll_quantidadeconsumida ";
        }
        Set<MaterialLoteBean> matLote = load(MaterialLoteBean.class, where);
        // No match gives null, not an empty list, so callers must check for null before iterating.
        if(matLote == null || matLote.size() == 0){
            return null;
        }
        // One service call per lot, so the number of queries grows with the number of lots found.
        for (MaterialLoteBean aux : matLote) {
            carregaDadosLanctosEstoque(aux);
        }
        // A second pass keeps only the lots whose entries came back non-null. The list can
        // therefore be empty even though lots matched, and that case returns an empty list rather
        // than null.
        ArrayList<MaterialLoteBean> lotes = new ArrayList<>();
        for (MaterialLoteBean aux : matLote) {
            if(aux.getLancamentosEstoque() != null) {
                lotes.add(aux);
            }
        }
        return lotes;
    }

    /**
     * Copies the given lots and the objects they reference into the session map from
     * Conexao.getHashMapSessao(). Each group is kept under its class name, and inside each group
     * the objects are keyed by their own codes.
     */
    private void adicionarMaterialLoteSessao(Set<MaterialLoteBean> matLote) {
        HashMap<Object, Object> matLoteHashMap = new HashMap<Object, Object>();
        HashMap<Object, Object> materialVoHashMap = new HashMap<Object, Object>();
        HashMap<Object, Object> usuarioVoHashMap = new HashMap<Object, Object>();
        HashMap<Object, Object> filialVoHashMap = new HashMap<Object, Object>();
        HashMap<Object, Object> unidadeMedidaVoHashMap = new HashMap<Object, Object>();
        HashMap<Object, Object> tipoMaterialVoHashMap = new HashMap<Object, Object>();
        // When two lots share a code, or two lots reference the same material or user, the later
        // put overwrites the earlier one in the per-class map.
        for (MaterialLoteBean materialLoteBean : matLote) {
            // Each lot is stored as its VO form, and that same map is used for both the bean and
            // the VO class keys below.
            matLoteHashMap.put(materialLoteBean.getCodigo(), materialLoteBean.toVO());
            if((materialLoteBean.getMaterial() != null) && (materialLoteBean.getMaterial().getCodigo() != null)){
                materialVoHashMap.put(materialLoteBean.getMaterial().getCodigo(), materialLoteBean.getMaterial());
            }
            // Creation and removal users go into one user map, so a user who both created and
            // removed lots appears once.
            if((materialLoteBean.getUsuarioCriacao() != null) && (materialLoteBean.getUsuarioCriacao().getCodigo()!= null)){
                usuarioVoHashMap.put(materialLoteBean.getUsuarioCriacao().getCodigo(), materialLoteBean.getUsuarioCriacao());
            }
            if((materialLoteBean.getUsuarioRemocao() != null) && (materialLoteBean.getUsuarioRemocao().getCodigo()!= null)){
                usuarioVoHashMap.put(materialLoteBean.getUsuarioRemocao().getCodigo(), materialLoteBean.getUsuarioRemocao());
            }
            if((materialLoteBean.getFilial() != null) && (materialLoteBean.getFilial().getCodigo() != null)){
                filialVoHashMap.put(materialLoteBean.getFilial().getCodigo(), materialLoteBean.getFilial());
            }
            // The unit of measure is keyed by its code without a null check on that code, unlike
            // material, user and branch above.
            if((materialLoteBean.getMaterial() != null) && (materialLoteBean.getMaterial().getUnidadeMedida() != null)){
                unidadeMedidaVoHashMap.put(materialLoteBean.getMaterial().getUnidadeMedida().getCodigo(), materialLoteBean.getMaterial().getUnidadeMedida().toVO());
            }
            if((materialLoteBean.getMaterial() != null) && (materialLoteBean.getMaterial().getTipoMaterial() != null)){
                tipoMaterialVoHashMap.put(materialLoteBean.getMaterial().getTipoMaterial().getCodigo(), materialLoteBean.getMaterial().getTipoMaterial().toVO());
            }
        }
        // Merges into an existing group when one is already registered; otherwise the freshly
        // built map becomes that group.
        if(Conexao.getHashMapSessao().get(MaterialLoteBean.class.getName()) != null){
            Conexao.getHashMapSessao().get(MaterialLoteBean.class.getName()).putAll( matLoteHashMap);
        }else{
            Conexao.getHashMapSessao().put(MaterialLoteBean.class.getName(), matLoteHashMap);
        }
        // When both lot keys are absent, the same map instance is stored under the
        // MaterialLoteBean and MaterialLoteVO class names.
        if(Conexao.getHashMapSessao().get(MaterialLoteVO.class.getName()) != null){
            Conexao.getHashMapSessao().get(MaterialLoteVO.class.getName()).putAll( matLoteHashMap);
        }else{
            Conexao.getHashMapSessao().put(MaterialLoteVO.class.getName(), matLoteHashMap);
        }
        if(Conexao.getHashMapSessao().get(MaterialVO.class.getName()) != null){
            Conexao.getHashMapSessao().get(MaterialVO.class.getName()).putAll( materialVoHashMap);
        }else{
            Conexao.getHashMapSessao().put(MaterialVO.class.getName(), materialVoHashMap);
        }
        if(Conexao.getHashMapSessao().get(UsuarioVO.class.getName()) != null){
            Conexao.getHashMapSessao().get(UsuarioVO.class.getName()).putAll( usuarioVoHashMap);
        }else{
            Conexao.getHashMapSessao().put(UsuarioVO.class.getName(), usuarioVoHashMap);
        }
        if(Conexao.getHashMapSessao().get(FilialVO.class.getName()) != null){
            Conexao.getHashMapSessao().get(FilialVO.class.getName()).putAll( filialVoHashMap);
        }else{
            Conexao.getHashMapSessao().put(FilialVO.class.getName(), filialVoHashMap);
        }
        if(Conexao.getHashMapSessao().get(UnidadeMedidaVO.class.getName()) != null){
            Conexao.getHashMapSessao().get(UnidadeMedidaVO.class.getName()).putAll(unidadeMedidaVoHashMap);
        }else{
            Conexao.getHashMapSessao().put(UnidadeMedidaVO.class.getName(), unidadeMedidaVoHashMap);
        }
        if(Conexao.getHashMapSessao().get(TipoMaterialVO.class.getName()) != null){
            Conexao.getHashMapSessao().get(TipoMaterialVO.class.getName()).putAll(tipoMaterialVoHashMap);
        }else{
            Conexao.getHashMapSessao().put(TipoMaterialVO.class.getName(), tipoMaterialVoHashMap);
        }
    }

    /**
     * Fills the lot's entries through the service, using the branch and lot code as the keys. The
     * key names match the columns of materiallotelanctoestoque. The lot's filial must be non-null,
     * otherwise getCodigo fails before any query runs.
     */
    private void carregaDadosLanctosEstoque(MaterialLoteBean matLote) throws ThreadDaoException {
        HashMap<String, Object> chaves = new HashMap<>();
        chaves.put("fil_codigo", matLote.getFilial().getCodigo());
        chaves.put("mll_codigo", matLote.getCodigo());
        matLote.setLancamentosEstoque(materialLoteLanctoEstoqueService.getBeans(chaves));
    }

    /**
     * Same key-to-where building as getBean(Map), but it returns the VO without loading its stock
     * entries, and it has no removal filter. A result is returned only when exactly one row
     * matches.
     */
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set<MaterialLoteVO> matLote = load(MaterialLoteVO.class, " where " + StringUtil.implode(wheres, " and "));
        if(matLote == null || matLote.size() == 0 || matLote.size() > 1){
            return null;
        }
        return matLote.toArray(new MaterialLoteVO[]{})[0];
    }

    /**
     * Turns a numeric string into SQL text by parsing it as long. Examples: null gives the literal
     * null, " 42 " gives 42, "+42" gives 42, and "4a" raises SQLException with the bad value in
     * the message.
     */
    private static String numeroParaSql(String valor) throws SQLException {
        if (valor == null) {
            return "null";
        }
        try {
            // Re-rendering the parsed number means only digits and an optional minus sign reach
            // the query text.
            return String.valueOf(Long.parseLong(valor.trim()));
        } catch (NumberFormatException e) {
            throw new SQLException("Valor numérico inválido: " + valor, e);
        }
    }

    /**
     * Marks as removed every lot linked to the given stock entry in the given branch. Both strings
     * must be numeric or null, and the update is applied once for each linked lot found.
     */
    public void removerLoteLancamentoEstoque(String filial, String codigoLancamentoEstoque, Date dataHoraRemocao) throws SQLException {
        // Converted once and reused in both the select and every update, so both statements refer
        // to the same branch.
        String filialSql = numeroParaSql(filial);
        StringBuilder buf = new StringBuilder();
        buf.append(" select mll_codigo ");
        buf.append("   from materiallotelanctoestoque ");
        buf.append("  where fil_codigo = ").append(filialSql);
        // A null entry code becomes "lce_codigo = null". That comparison is never true in SQL, so
        // no rows come back and nothing is updated.
        buf.append("    and lce_codigo = ").append(numeroParaSql(codigoLancamentoEstoque));
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        // One update per linked lot. An entry linked to lots 3 and 8 marks both.
        while(rs.next()){
            // The buffer is cleared and rebuilt for each update; the select text was already
            // passed to executeQuery above.
            buf.setLength(0);
            buf.append(" update materiallote ");
            // The removal time is written as a quoted yyyy-MM-dd HH:mm:ss literal built from
            // dataHoraRemocao.
            buf.append("    set mll_datahoraremovido = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataHoraRemocao)).append("' ");
            buf.append("       ,mll_removido = true ");
            // The removing user always comes from Variaveis.login, not from a parameter.
            buf.append("       ,usr_codremovido = '").append(Variaveis.login ).append("' ");
            buf.append("  where fil_codigo = ").append(filialSql);
            buf.append("    and mll_codigo = ").append(rs.getInt("mll_codigo"));
            // executeUpdate receives the branch string as the caller passed it, not the
            // re-rendered form used inside the SQL.
            Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
        }
    }


    /**
     * Same removal as the string overload, but narrowed to one entry and lot pair taken from the
     * bean. Its getLancamento() and getMaterialLote() must be non-null, and at most that pair's
     * lot is marked.
     */
    public void removerLoteLancamentoEstoque(String filialPadrao, MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoqueBean, Date dataHoraRemocao) throws SQLException {
        String filialSql = numeroParaSql(filialPadrao);
        StringBuilder buf = new StringBuilder();
        buf.append(" select mll_codigo ");
        buf.append("   from materiallotelanctoestoque ");
        buf.append("  where fil_codigo = ").append(filialSql);
        buf.append("    and lce_codigo = ").append(materialLoteLanctoEstoqueBean.getLancamento().getCodigo());
        buf.append("    and mll_codigo = ").append(materialLoteLanctoEstoqueBean.getMaterialLote().getCodigo());
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        while(rs.next()){
            buf.setLength(0);
            buf.append(" update materiallote ");
            buf.append("    set mll_datahoraremovido = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataHoraRemocao)).append("' ");
            buf.append("       ,mll_removido = true ");
            buf.append("       ,usr_codremovido = '").append(Variaveis.login ).append("' ");
            buf.append("  where fil_codigo = ").append(filialSql);
            buf.append("    and mll_codigo = ").append(rs.getInt("mll_codigo"));
            Conexao.executeUpdate(filialPadrao, Conexao.getStatement(), buf.toString());
        }
    }

    /**
     * Lists the lots of one material in one branch, each with its material, branch and users
     * filled from a single join query, plus its stock entries from a query per lot. It returns an
     * empty list, never null.
     */
    public ArrayList<MaterialLoteBean> buscaMaterialLote(Integer filial, Integer material, boolean isMostrarLoteConsumido) {
        ArrayList<MaterialLoteBean> materiaisLote = new ArrayList<>();
        Statement st = null;
        ResultSet resultSet = null;
        StringBuilder buf = new StringBuilder();
        // Each column gets an alias that the row loop below reads back by name, so renaming an
        // alias means changing the matching getter call too.
        buf.append(" select mll.mll_codigo\t\t          as codigoMaterialLote ");
        buf.append("       ,mll.mll_lote\t\t            as codigoLote ");
        buf.append("       ,mll.mll_datalote\t\t\t   \tas dataLote ");
        buf.append("       ,mll.mll_validadelote\t\t\tas validadeLote ");
        buf.append("       ,mll.mll_quantidade\t\t\t\tas quantidadeLote ");
        buf.append("       ,mll.mll_quantidadeconsumida as quantidadeConsumidaLote ");
        buf.append("       ,mll.mll_quantidade - mll.mll_quantidadeconsumida as quantidadeRestanteLote ");
        buf.append("       ,mll.usr_codigo            as codigoUsuarioCadastroLote ");
        buf.append("       ,mll.mll_datahora          as dataCadastroLote ");
        buf.append("       ,mll.mll_observacao        as observacaoLote ");
        buf.append("       ,mll.mll_codigo            as materialLote ");
        buf.append("       ,mll.mll_removido          as materialRemovido ");
        buf.append("       ,mll.usr_codaberto         as codigoUsuarioaberturaLote");
        buf.append("       ,mll.usr_codfechado        as codigoUsuariofechamentoLote");
        buf.append("       ,mll.mll_aberto            as dataHoraAberturaLote");
        buf.append("       ,mll.mll_fechado           as dataHoraFechamentoLote");
        buf.append("       ,mll.mll_aberturainicial   as dataAberturaInicial");
        buf.append("       ,mll.usr_codaberturainicial as codigoUsuarioAberturaInicial");
        buf.append("       ,a.mat_codigo\t\t          as codigoMaterial ");
        buf.append("       ,a.mat_descricao \t\t\t\t\tas descricaoMaterial ");
        buf.append("       ,a.mat_valorunit \t\t\t\t\tas valorUnitarioMaterial ");
        buf.append("       ,a.mat_valorultcompra \t\t\tas valorUltimaCompraMaterial ");
        buf.append("       ,a.mat_dataultcompra \t\t\tas dataUltimaCompraMaterial ");
        buf.append("       ,a.mat_qtdeultcompra \t\t\tas quantidadeUltimaCompraMaterial ");
        buf.append("       ,a.mat_ptoreposicao \t\t\t\tas pontoReposicaoMaterial ");
        buf.append("       ,a.mat_dataultentrega \t\t\tas dataUltimaEntregaMaterial ");
        buf.append("       ,a.mat_marca \t\t\t\t\t\t\tas marcaMaterial ");
        buf.append("       ,a.mat_modelo \t\t\t\t\t\t\tas modeloMaterial ");
        buf.append("       ,a.mat_reposicaoautomatica as reposicaoAutomaticaMaterial ");
        buf.append("       ,a.usr_codigo \t\t\t\t\t\t\tas codigoUsuarioCadastroMaterial ");
        buf.append("       ,a.mat_imobilizado \t\t\t\tas imobilizadoMaterial ");
        buf.append("       ,a.mat_solicitarpatrimonio as solicitarPatrimonioMaterial ");
        buf.append("       ,a.mat_fichatecnica \t\t\t\tas fichaTecnicaMaterial ");
        buf.append("       ,a.mat_criarlotekit \t\t\t\tas criarLoteKitMaterial ");
        buf.append("\t     ,a.mat_inativo \t\t\t\t\t\tas materialInativo ");

        buf.append("       ,unm.unm_codigo \t\t\t\t\t\tas codigoUnidadeMedida ");
        buf.append("       ,unm.unm_descricao \t\t\t\tas descricaoUnidadeMedida ");

        buf.append("       ,tpm.tpm_codigo \t\t\t\t\t\tas codigoTipoMaterial ");
        buf.append("       ,tpm.tpm_descricao \t\t\t\tas descricaoTipoMaterial ");

        buf.append("        ,fpc.fil_codigo  as codigoFilial ");
        buf.append("        ,fpc.fil_cnpj    as cnpjFilial ");
        buf.append("        ,fpc.fil_simplesnacional as simplesNacionalFilial ");

        buf.append("       ,u.usr_codigo              as codigoUsuario ");
        // The database's current date is read with each row and stored as the lot's server date.
        buf.append("       ,current_date              as dataservidor ");

        buf.append("   from materiallote mll ");


        // Lots are joined to their material by branch and material code within the lot's own
        // branch.
        buf.append("   left join material a on mll.fil_codigo = a.fil_codigo and mll.mat_codigo = a.mat_codigo and not mll.mll_removido ");

        buf.append("   left join unidademedida unm on mll.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo ");
        buf.append("   left join tipomaterial tpm on mll.fil_codigo = tpm.fil_codigo and a.tpm_codigo = tpm.tpm_codigo ");
        buf.append("   left join usuario u on mll.fil_codigo = u.fil_codigo and mll.usr_codigo = u.usr_codigo ");
        buf.append("   left join filiais_postocoleta fpc on mll.fil_codigo = fpc.fil_codigo ");
        // These conditions are on material columns, so lots with no matching material row are
        // dropped and this left join acts as an inner join. A null filial or material appends
        // "null", which matches nothing.
        buf.append("   where a.fil_codigo = ").append(filial);
        buf.append("   and a.mat_codigo = ").append(material);
        buf.append("   and not mll.mll_removido ");
        // Only materials flagged mat_solicitarlote have their lots listed.
        buf.append("   and a.mat_solicitarlote ");

        // Example: quantity 5 with 5 consumed is skipped unless isMostrarLoteConsumido is true.
        if (!isMostrarLoteConsumido) {
            buf.append(" and mll.mll_quantidade > mll.mll_quantidadeconsumida ");
        }
        st = Conexao.getStatement();
        try {
            resultSet = Conexao.executeQuery(st, buf.toString());
            // The if plus do-while reads every row, the same as a plain while loop. An empty
            // result skips it and the empty list is returned.
            if (resultSet.next()) {
                do {
                    MaterialLoteBean materialLoteBean = new MaterialLoteBean();
                    // JDBC getInt, getDouble and getBoolean return 0 or false for SQL NULL, so
                    // fields from a missing left-joined row show up as 0 or false rather than
                    // null.
                    materialLoteBean.setCodigo(resultSet.getInt("codigoMaterialLote"));
                    materialLoteBean.setLote(resultSet.getString("codigoLote"));
                    materialLoteBean.setDataLote(resultSet.getDate("dataLote"));
                    materialLoteBean.setValidadeLote(resultSet.getDate("validadeLote"));
                    materialLoteBean.setQuantidade(resultSet.getDouble("quantidadeLote"));
                    materialLoteBean.setQuantidadeConsumida(resultSet.getDouble("quantidadeConsumidaLote"));
                    materialLoteBean.setDataHoraCriacao(resultSet.getTimestamp("dataCadastroLote"));
                    materialLoteBean.setObservacao(resultSet.getString("observacaoLote"));
                    materialLoteBean.setRemovido(resultSet.getBoolean("materialRemovido"));
                    materialLoteBean.setDataHoraAberto(resultSet.getTimestamp("dataHoraAberturaLote"));
                    materialLoteBean.setDataHoraFechado(resultSet.getTimestamp("dataHoraFechamentoLote"));
                    materialLoteBean.setDataHoraAberturaInicial(resultSet.getTimestamp("dataAberturaInicial"));
                    materialLoteBean.setDataHoraServidor(resultSet.getDate("dataservidor"));

                    // Each user role gets its own UsuarioVO that holds only the code.
                    UsuarioVO usuarioAberturaVO = new UsuarioVO();
                    usuarioAberturaVO.setCodigo(resultSet.getString("codigoUsuarioAberturaInicial"));
                    materialLoteBean.setUsuarioAberturaInicial(usuarioAberturaVO);

                    // This VO mirrors the bean's own fields but gets no branch or open and close
                    // data. It is also the lot handed to the entries query below, which runs once
                    // per row.
                    MaterialLoteVO materialLoteVO = new MaterialLoteVO();
                    materialLoteVO.setCodigo(resultSet.getInt("codigoMaterialLote"));
                    materialLoteVO.setLote(resultSet.getString("codigoLote"));
                    materialLoteVO.setDataLote(resultSet.getDate("dataLote"));
                    materialLoteVO.setValidadeLote(resultSet.getDate("validadeLote"));
                    materialLoteVO.setQuantidade(resultSet.getDouble("quantidadeLote"));
                    materialLoteVO.setQuantidadeConsumida(resultSet.getDouble("quantidadeConsumidaLote"));
                    materialLoteVO.setDataHoraCriacao(resultSet.getTimestamp("dataCadastroLote"));
                    materialLoteVO.setObservacao(resultSet.getString("observacaoLote"));

                    MaterialVO materialVO = new MaterialVO();
                    materialVO.setCodigo(resultSet.getInt("codigoMaterial"));
                    materialVO.setDescricao(resultSet.getString("descricaoMaterial"));
                    materialVO.setValorUnit(resultSet.getDouble("valorUnitarioMaterial"));
                    materialVO.setValorUltimaCompra(resultSet.getDouble("valorUltimaCompraMaterial"));
                    materialVO.setDataUltimaCompra(resultSet.getDate("dataUltimaCompraMaterial"));
                    materialVO.setQuantidadeUltimaCompra(resultSet.getDouble("quantidadeUltimaCompraMaterial"));
                    materialVO.setPontoReposicao(resultSet.getDouble("pontoReposicaoMaterial"));
                    materialVO.setDataUltimaEntrega(resultSet.getDate("dataUltimaEntregaMaterial"));
                    materialVO.setMarca(resultSet.getString("marcaMaterial"));
                    materialVO.setModelo(resultSet.getString("modeloMaterial"));
                    materialVO.setReposicaoAutomatica(resultSet.getBoolean("reposicaoAutomaticaMaterial"));
                    materialVO.setImobilizado(resultSet.getBoolean("imobilizadoMaterial"));
                    materialVO.setSolicitarPatrimonio(resultSet.getBoolean("solicitarPatrimonioMaterial"));
                    materialVO.setFichaTecnica(resultSet.getBoolean("fichaTecnicaMaterial"));
                    materialVO.setInativo(resultSet.getBoolean("materialInativo"));

                    // The bean and the VO share one MaterialVO instance, so a change made through
                    // one shows through the other.
                    materialLoteBean.setMaterial(materialVO);
                    materialLoteVO.setMaterial(materialVO);

                    UnidadeMedidaVO unidadeMedidaVO = new UnidadeMedidaVO();
                    unidadeMedidaVO.setCodigo(resultSet.getString("codigoUnidadeMedida"));
                    unidadeMedidaVO.setDescricao(resultSet.getString("descricaoUnidadeMedida"));

                    TipoMaterialVO tipoMaterialVO = new TipoMaterialVO();
                    tipoMaterialVO.setCodigo(resultSet.getInt("codigoTipoMaterial"));
                    tipoMaterialVO.setDescricao(resultSet.getString("descricaoTipoMaterial"));

                    // The branch comes from filiais_postocoleta. If no row matches, getInt gives
                    // 0, and the entries query for this lot then filters on branch 0.
                    FilialVO filialVO = new FilialVO();
                    filialVO.setCodigo(resultSet.getInt("codigoFilial"));
                    filialVO.setCnpj(resultSet.getString("cnpjFilial"));
                    filialVO.setSimplesNacional(resultSet.getBoolean("simplesNacionalFilial"));
                    materialLoteBean.setFilial(filialVO);

                    // One UsuarioVO instance serves as the creator of both the bean and the VO.
                    UsuarioVO usuarioVO = new UsuarioVO();
                    usuarioVO.setCodigo(resultSet.getString("codigoUsuario"));
                    materialLoteVO.setUsuarioCriacao(usuarioVO);
                    materialLoteBean.setUsuarioCriacao(usuarioVO);

                    //Busca os lancamentos de estoque do lote de material
                    materialLoteBean.setLancamentosEstoque(carregaMaterialLoteLanctoEstoqueBean(filialVO, materialLoteVO));
                    // The opening and closing users are read after the entries load. Each holds
                    // only a code, which is null when the column is null.
                    UsuarioVO usuarioAbertoVO = new UsuarioVO();
                    usuarioAbertoVO.setCodigo(resultSet.getString("codigoUsuarioaberturaLote"));
                    materialLoteBean.setUsuarioAberto(usuarioAbertoVO);
                    UsuarioVO usuarioFechamentoVO = new UsuarioVO();
                    usuarioFechamentoVO.setCodigo(resultSet.getString("codigoUsuariofechamentoLote"));
                    materialLoteBean.setUsuarioFechamento(usuarioFechamentoVO);

                    materiaisLote.add(materialLoteBean);
                } while (resultSet.next());
            }
        } catch (SQLException e) {
            // An SQLException is printed and the lots built so far are returned, so callers can't
            // tell a failure from a short or empty result.
            e.printStackTrace();
        }
        return materiaisLote;
    }

    /**
     * Loads the stock entries linked to one lot, with each entry's storage cell. The given branch
     * object is attached to every object built, and the lot's code must be non-null.
     */
    private Set<MaterialLoteLanctoEstoqueBean> carregaMaterialLoteLanctoEstoqueBean(FilialVO filial,
                                                                                    MaterialLoteVO materialLote) {
        Set<MaterialLoteLanctoEstoqueBean> materiaisLoteLanctoEstoqueBean = new HashSet<>();
        Statement st = null;
        ResultSet resultSet = null;
        StringBuilder buf = new StringBuilder();
        buf.append(" select    mle.mll_codigo             as codigoMaterialLoteLancamento ");
        buf.append("          ,mle.lce_codigo             as codigoLce ");
        buf.append("          ,mle.mll_quantidade         as quantidadeMaterialLancamento");
        buf.append("          ,cel.cel_codigo\t\t\t\t\t\tas codigoCelulaEstoque ");
        buf.append("          ,cel.cel_descricao         as descricaoCelulaEstoque ");
        buf.append("          ,cel.cel_inativa as celulaInativa ");
        buf.append("          ,cel.cel_padrao as celulaPadrao ");
        buf.append("          ,cel.cel_baixarautomatico as celulaBaixarAutomatico ");
        buf.append("       ,lce.lce_codigo            as codigoLanctoEstoque ");
        buf.append("       ,lce.lce_datahora\t\t\t\t\tas dataHoraLanctoEstoque ");
        buf.append("       ,lce.lce_tipo\t\t\t\t\t\t\tas tipoLanctoEstoque ");
        buf.append("       ,lce.lce_tipoorigem\t\t\t\tas tipoOrigemLanctoEstoque ");
        buf.append("       ,lce.lce_quantidade\t\t\t\tas quantidadeLanctoEstoque ");
        buf.append("       ,lce.usr_codigo\t\t\t\t\t\tas codigoUsuarioLanctoEstoque ");
        buf.append("       ,lce.usr_codconciliacao\t\tas codigoUsuarioConciliacaoLanctoEstoque ");
        buf.append("       ,lce.lce_situacao\t\t\t\t\tas situacaoLanctoEstoque ");
        buf.append("       ,lce.lce_conciliacao\t\t\t\tas dataHoraConciliacaoLanctoEstoque ");
        buf.append("       ,etm.etm_datahora \t\t\t\t\tas dataHoraEstoqueManual ");
        buf.append("       ,etm.etm_observacao \t\t\t\tas observacaoEstoqueManual ");
        buf.append("       ,etm.usr_codigo\t\t\t\t\t\tas codigoUsuarioEstoqueManual ");
        buf.append("       ,cen.cen_datahora\t\t\t\t\tas dataHoraConferenciaEntrada ");
        buf.append("       ,cen.usr_codigo\t\t\t\t\t\tas codigoUsuarioConferenciaEntrada ");
        buf.append("       ,cen.cen_observacao\t\t\t\tas observacaoConferenciaEntrada ");
        buf.append("       ,ces.ces_datahora\t\t\t\t\tas dataHoraConferenciaEstoque ");
        buf.append("       ,ces.ces_observacao\t\t\t\tas observacaoConferenciaEstoque ");
        buf.append("       ,ces.usr_codigo\t\t\t\t\t\tas codigoUsuarioConferenciaEstoque ");
        buf.append("       ,nfi.nfi_codigo\t\t\t\t\t\tas codigoNotaFiscal ");
        buf.append("       ,nfi.ser_codigo\t\t\t\t\t\tas serieNotaFiscal ");
        buf.append("       ,nfi.nfi_numero \t\t\t\t\t\tas numeroNotaFiscal ");
        buf.append("       ,nfi.nfi_tipocadastro\t\t\tas tipoCadastroNotaFiscal ");
        buf.append("       ,nfi.usr_codigo            as codigoUsuarioNotaFiscal ");
        buf.append("       ,nfi.nfi_datahora          as dataHoraNotaFiscal ");
        buf.append("       ,nfi.nfi_dataemissao\t\t\t\tas dataEmissaoNotaFiscal ");
        buf.append("       ,nfi.nfi_situacao\t\t\t\t\tas situacaoNotaFiscal ");
        buf.append("       ,nfi.nfi_observacao\t\t\t\tas observacaoNotaFiscal ");
        buf.append("       ,nfi.nfi_subtotal\t\t\t\t\tas valorBrutoNotaFiscal ");
        buf.append("       ,nfi.nfi_valortotal \t\t\t\tas valorLiquidoNotaFiscal ");
        buf.append("       ,nfi.nfi_numerorps         as numeroRpsNotaFiscal ");
        buf.append("\t     ,ped.ped_codigo\t\t\t\t\t\tas codigoPedidoCompra ");
        buf.append("       ,ped.ped_datahora\t\t\t\t\tas dataHoraPedidoCompra ");
        buf.append("       ,ped.ped_observacao\t\t\t\tas observacaoPedidoCompra ");
        buf.append("       ,ped.ped_total\t\t\t\t\t\t\tas valorTotalPedidoCompra ");
        buf.append("       ,ped.usr_codigo\t\t\t\t\t\tas codigoUsuarioPedidoCompra ");
        buf.append("       ,COALESCE(sde.sde_saldo, 0) as saldoAtualEstoque ");
        buf.append("       , '' as usuarioAberturaLote ");
        buf.append("       , '' as dataAberturaLote ");
        buf.append("       , '' as usuarioFechamentoLote ");
        buf.append("       , '' as dataFechamentoLote ");
        buf.append(" from materiallotelanctoestoque mle ");
        // Cancelled entries are excluded only inside the join. Their link row still comes back,
        // with null entry columns, so its entry code reads as 0.
        buf.append(" left join lanctoestoque lce on mle.fil_codigo = lce.fil_codigo and mle.lce_codigo = lce.lce_codigo and lce.lce_datahoracancelamento IS NULL ");
        buf.append(" left join celulaestoque cel on mle.fil_codigo = cel.fil_codigo and lce.cel_codigo = cel.cel_codigo ");

        buf.append(" left join estoquemanuallanctoestoque aux1 on lce.fil_codigo = aux1.fil_codigo and lce.lce_codigo = aux1.lce_codigo ");
        buf.append(" left join conferenciaentradalanctoestoque aux2 on lce.fil_codigo = aux2.fil_codigo and lce.lce_codigo = aux2.lce_codigo ");
        buf.append(" left join conferenciaestoquelanctoestoque aux3 on lce.fil_codigo = aux3.fil_codigo and lce.lce_codigo = aux3.lce_codigo ");
        buf.append(" left join estoquemanual etm on aux1.fil_codigo = etm.fil_codigo and aux1.etm_codigo = etm.etm_codigo ");
        // Cancelled incoming checks join as nulls, and so does the order they point to.
        buf.append(" left join conferenciaentrada cen on aux2.fil_codigo = cen.fil_codigo and aux2.cen_codigo = cen.cen_codigo and cen.cen_datahoracancelamento IS NULL ");
        buf.append(" left join conferenciaestoque ces on aux3.fil_codigo = ces.fil_codigo and aux3.ces_codigo = ces.ces_codigo ");
        // Orders with an exclusion user also join as nulls.
        buf.append(" left join pedido ped on cen.fil_codigo = ped.fil_codigo and cen.ped_codigo = ped.ped_codigo and ped.usr_codexclusao IS NULL ");

        // Picks the balance row with the latest sde_data for the entry's material, and COALESCE
        // turns no balance into 0.
        buf.append(" left join saldoestoque sde on lce.fil_codigo = sde.fil_codigo and lce.mat_codigo = sde.mat_codigo and sde.sde_data = (select max(aux.sde_data) from saldoestoque aux where aux.fil_codigo = sde.fil_codigo and aux.mat_codigo = sde.mat_codigo) ");
        buf.append(" left join notafiscallanctoestoque nle on lce.fil_codigo = nle.fil_codigo and lce.lce_codigo = nle.lce_codigo ");
        // An invoice can attach through the incoming check or through notafiscallanctoestoque.
        // When the two paths lead to different invoices, the link row comes back once per invoice.
        buf.append(" left join notafiscal nfi on ((cen.fil_codigo = nfi.fil_codigo and cen.nfi_codigo = nfi.nfi_codigo) or (nle.fil_codigo = nfi.fil_codigo and nle.nfi_codigo = nfi.nfi_codigo)) and nfi.usr_codcancelada IS NULL ");

        // Both values are appended with their string form. In buscaMaterialLote they come from int
        // getters, so they are numbers, with 0 when the column was NULL.
        buf.append(" where mle.fil_codigo = ").append(filial.getCodigo());
        buf.append(" and mle.mll_codigo = ").append(materialLote.getCodigo());

        st = Conexao.getStatement();
        try {
            resultSet = Conexao.executeQuery(st, buf.toString());
            if (resultSet.next()) {
                do {
                    // Entry fields come from the lce columns. For a cancelled or missing entry
                    // they read as 0 or null, by the JDBC rule above.
                    LancamentoEstoqueVO lancamentoEstoqueVO = new LancamentoEstoqueVO();
                    lancamentoEstoqueVO.setCodigo(resultSet.getInt("codigoLanctoEstoque"));
                    lancamentoEstoqueVO.setDataHora(resultSet.getDate("dataHoraLanctoEstoque"));
                    lancamentoEstoqueVO.setTipo(resultSet.getString("tipoLanctoEstoque"));
                    lancamentoEstoqueVO.setTipoOrigem(resultSet.getString("tipoOrigemLanctoEstoque"));
                    lancamentoEstoqueVO.setQuantidade(resultSet.getDouble("quantidadeLanctoEstoque"));
                    // Every object built for this lot shares the filial instance passed in.
                    lancamentoEstoqueVO.setFilial(filial);

                    MaterialLoteLanctoEstoqueBean materialBean = new MaterialLoteLanctoEstoqueBean();
                    materialBean.setFilial(filial);
                    materialBean.setLancamento(lancamentoEstoqueVO);
                    materialBean.setMaterialLote(materialLote);
                    // The quantity is the amount this link row assigns to the lot, which can
                    // differ from the whole entry's quantity read above.
                    materialBean.setQuantidade(resultSet.getDouble("quantidadeMaterialLancamento"));
                    CelulaEstoqueVO celulaEstoqueVO = new CelulaEstoqueVO();
                    celulaEstoqueVO.setCodigo(resultSet.getInt("codigoCelulaEstoque"));
                    celulaEstoqueVO.setDescricao(resultSet.getString("descricaoCelulaEstoque"));
                    celulaEstoqueVO.setInativa(resultSet.getBoolean("celulaInativa"));
                    celulaEstoqueVO.setPadrao(resultSet.getBoolean("celulaPadrao"));
                    celulaEstoqueVO.setBaixarAutomatico(resultSet.getBoolean("celulaBaixarAutomatico"));
                    celulaEstoqueVO.setFilial(filial);
                    lancamentoEstoqueVO.setCelula(celulaEstoqueVO);
                    NotaFiscalVO notafiscalVO = new NotaFiscalVO();
                    notafiscalVO.setCodigo(resultSet.getInt("codigoNotaFiscal"));
                    notafiscalVO.setDataEmissao(resultSet.getDate("dataEmissaoNotaFiscal"));
                    notafiscalVO.setSituacao(resultSet.getString("situacaoNotaFiscal"));
                    notafiscalVO.setFilial(filial);
                    PedidoBean pedidoBean = new PedidoBean();
                    pedidoBean.setCodigo(resultSet.getInt("codigoPedidoCompra"));
                    pedidoBean.setFilial(filial);

                    // Rows duplicated by the joins collapse in this HashSet only if
                    // MaterialLoteLanctoEstoqueBean's equals and hashCode treat them as equal.
                    materiaisLoteLanctoEstoqueBean.add(materialBean);
                } while (resultSet.next());
            }
        } catch (Exception e) {
            // Any exception is printed and the entries gathered so far are returned, so a failed
            // query looks the same as a lot with fewer entries.
            e.printStackTrace();
        }
        return materiaisLoteLanctoEstoqueBean;
    }

    /**
     * Nao existe para essa classe
     *
     * @param filial
     * @param codigo
     * @throws ThreadDaoException
     */
    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        // Always null for any branch and code; lots are looked up through the key-map methods.
        return null;
    }
}
