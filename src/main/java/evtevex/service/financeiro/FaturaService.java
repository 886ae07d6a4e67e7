package evtevex.service.financeiro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.FaturaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.service.AbstractThreadService;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/**
 * Esta classe é responsável por fornecer métodos para manipular as informações
 * sobre FATURA.
 *
 */
public class FaturaService extends AbstractThreadService {

    /**
     * Every cast to FaturaDao below depends on this assignment; any other dao type in this field
     * makes those calls fail with ClassCastException.
     */
    public FaturaService() {
        dao = new FaturaDao();
    }

    /**
     * Does nothing, so invoices are never deleted through this service.
     */
    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
    }

    /**
     * Looks up by invoice number alone; the overload below also takes the branch.
     */
    @Override
    @Deprecated
    public AbstractThreadBean get(String nrPedido) throws Exception {
        return dao.getBean(nrPedido);
    }

    public AbstractThreadBean get(String filial, String nrPedido) throws Exception {
        return ((FaturaDao) dao).getBean(filial, nrPedido);
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String nrPedido) throws Exception {
        return dao.getVO(nrPedido);
    }

    public AbstractThreadBean getVO(String filial, String nrPedido) throws Exception {
        return ((FaturaDao) dao).getVO(filial, nrPedido);
    }

    /**
     * Does nothing, so invoices are never inserted through this service.
     */
    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(FaturaBean.class, where);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(FaturaVO.class, where);
    }

    /**
     * Always returns null; pesquisaFaturasConvenio is the search this service offers.
     */
    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO bean, String nomeOpcao, boolean mostrarPesquisa) {
        return null;
    }

    /**
     * Opens a search of checked, uncancelled invoices of one convênio and returns the chosen row.
     * Returns null when the search window is not created or nothing is selected.
     */
    public Hashtable pesquisaFaturasConvenio(Object parent, String nrConvenio, String nomeConvenio) {
        FrmPesquisa pesquisa = FrmPesquisa.novaInstancia(parent, "Pesquisando faturas conferidas do convênio " + nomeConvenio);

        String fat_codigo = "fat.fat_codigo";
        String fantasia_convenio_aux = "con.con_fantasia";
        String fat_data_vencimento = "fat.fat_dtvenc";
        String fat_data_emissao = "fat.fat_dtemis";
        String fat_total_exame = "COALESCE(fat.fat_totalexames, 0)";
        String fat_total_material = "COALESCE(fat.fat_totalmateriais, 0)";
        // Invoice total is exams + materials + extra + collection fee, plus the increase percent
        // and minus the discount percent, both taken on exams + materials. Example: 100 + 50 + 10
        // + 5 + 10% of 150 (15) - 4% of 150 (6) = 174. In SQL a null in any of these columns makes
        // the whole total null.
        String fat_total_fatura = "fat_totalexames + fat_totalmateriais + fat_adicional + fat_despcobranca + ((fat_totalexames + fat_totalmateriais) * fat_percacrescimo / 100) - ((fat_totalexames + fat_totalmateriais) * fat_percdesconto / 100)";
        // Same total minus all invoice note values. With notes adding up to 74, the example above
        // leaves 100. The SUM makes this an aggregate, so the query needs the group by built
        // below.
        String fat_total_restante_fatura = "(fat_totalexames + fat_totalmateriais + fat_adicional + fat_despcobranca + ((fat_totalexames + fat_totalmateriais) * fat_percacrescimo / 100) - ((fat_totalexames + fat_totalmateriais) * fat_percdesconto / 100)) - SUM(COALESCE(fnf.fnf_valorfatura, 0))";

        if (pesquisa != null) {
            StringBuilder sql = new StringBuilder();

            sql.append("select ").append(fat_codigo).append(" as codigo "); // A primeira coluna deve ser o id do bean (não podemos esquecer do alias para garantir o funcionamento)
            sql.append(", ").append(fantasia_convenio_aux);
            sql.append(", ").append(fat_data_vencimento);
            sql.append(", ").append(fat_data_emissao);
            sql.append(", ").append(fat_total_exame);
            sql.append(", ").append(fat_total_material);
            sql.append(", ").append(fat_total_fatura); // Valor original da fatura
            sql.append(", ").append(fat_total_restante_fatura).append(" as valorrestante"); // Valor original da fatura menos a soma das notas fiscais
            sql.append("  from fatura fat "); // Tabela
            sql.append("  join convenios con on fat.fil_codigo = con.fil_codigo and fat.con_codigo = con.con_codigo ");
            // The left join keeps invoices that have no note. Their SUM of COALESCE is 0, so the
            // remaining value equals the total.
            sql.append("  left join faturanotafiscal fnf on fat.fil_codigo = fnf.fil_codigo and fat.fat_codigo = fnf.fat_codigo ");

            pesquisa.setSql(sql.toString());

            // Campos disponíveis para pesquisar
            pesquisa.removerCampos();
            pesquisa.adicionaCampo(fat_codigo, "Código", 1, "", 3, 0);
            pesquisa.adicionaCampo(fantasia_convenio_aux, "Convênio", 0, "", 2, 0);
            pesquisa.adicionaCampo(fat_data_vencimento, "Vencimento", 2, "", 0, 0);
            pesquisa.adicionaCampo(fat_data_emissao, "Emissão", 2, "", 0, 0);
            pesquisa.adicionaCampo(fat_total_exame, "Total Exames", 1, "", 3, 0);
            pesquisa.adicionaCampo(fat_total_material, "Total Materiais", 1, "", 3, 0);
            pesquisa.adicionaCampo(fat_total_fatura, "Total Fatura", 7, "", 3, 0);
            pesquisa.adicionaCampo(fat_total_restante_fatura, "Valor Restante", 7, "", 3, 0);

            pesquisa.setFiltroInicial("Código", 3);
            pesquisa.setOrdem("Código");

            // Incluindo filtros fixos para esta pesquisa
            sql.setLength(0);
            // The branch comes from Variaveis.filialPadrao, not from a parameter, so only invoices
            // of the default branch are listed.
            sql.append(" fat.fil_codigo = ").append(Variaveis.filialPadrao);

            sql.append(" and fat.con_codigo = ").append(nrConvenio);
            sql.append(" and fat.fat_dtconferencia IS NOT NULL "); // Fatura conferida
            sql.append(" and fat.fat_datacancelamento IS NULL "); // Fatura válida
            pesquisa.setFiltro(sql.toString());

            // Agrupando dados
            sql.setLength(0);
            sql.append(" group by fat.fat_codigo ");
            sql.append(" ,con.con_fantasia ");
            sql.append(" ,fat.fat_dtemis ");
            sql.append(" ,fat.fat_dtvenc ");
            sql.append(" ,fat.fat_totalexames ");
            sql.append(" ,fat.fat_totalmateriais ");
            sql.append(" , ").append(fat_total_fatura); // Tem que ser todo os campos da query acima, senão NÃO funciona
            // This cutoff compares the note sum with the full invoice total, including extra,
            // collection fee, increase and discount.
            sql.append(" having ").append(fat_total_restante_fatura).append(" > 0 "); // Faturas com valor zerado não retornam (trata o caso de já haver uma nota para a fatura)
            pesquisa.setGroupBy(sql.toString());

            pesquisa.setExecutarAoAbrir(false);
            // The selection is checked as soon as this call returns.
            pesquisa.setVisible(true);

            // Se o usuário selecionou um registro, então retorna os dados do mesmo
            if (pesquisa.selecionouRegistro()) {
                return pesquisa.getRegistroSelecionado();
            }
        }

        return null;
    }

    @Override
    public void update(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        // Null or any other bean type is rejected. parametro and hostname are not used.
        if (!(bean instanceof FaturaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        dao.update(bean, username);
    }

    public boolean isFaturaConferida(String nrFilial, String nrFatura) throws SQLException {
        return ((FaturaDao) dao).isFaturaConferida(nrFilial, nrFatura);
    }

    /**
     * Verifica se a comissão da fatura já foi gerada no contas a receber.
     * @throws java.sql.SQLException
     */
    public boolean isComissaoGerada(String nrFilial, String nrFatura) throws SQLException {

        // A null branch or invoice number answers false without querying the dao.
        if (nrFilial == null || nrFatura == null) {
            return false;
        }

        return ((FaturaDao) dao).isComissaoGerada(nrFilial, nrFatura);
    }

    /**
     * Busca os títulos de comissão associado a fatura no contas a pagar/receber
     */
    public ArrayList<ReceberPagarBean> getTitulosComissaoFatura(String nrFilial, String nrFatura) throws Exception {
        return ((FaturaDao) dao).getTitulosComissaoFatura(nrFilial, nrFatura);
    }

    /**
     * Busca o valor restante da fatura, somando os valores de nota fiscal para
     * a fatura selecionada.
     */
    public BigDecimal getValorRestanteFatura(String nrFilial, String nrFatura) throws SQLException {
        return ((FaturaDao) dao).getValorRestanteFatura(nrFilial, nrFatura);
    }
}
