/*
 * Records the material lines of a purchase order. When the general stock parameter is "P", each
 * inserted line also becomes an incoming stock launch linked to the order. insertRetornaLancamento
 * stamps the order code and freight share on the line's material, then builds and saves the launch
 * through LancamentoEstoqueService and links it through PedidoLanctoEstoqueService. It passes the
 * same values to MaterialService for the last-purchase data, and finally inserts the line through
 * the PedidoMaterialDao held in the inherited dao field. The three-key get builds its own where
 * clause from numeric literals; the other inherited lookups return null.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.PedidoLanctoEstoqueBean;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.dao.estoque.PedidoMaterialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.service.AbstractThreadService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PedidoMaterialService extends AbstractThreadService
{

    public PedidoMaterialService()
    {
        dao = new PedidoMaterialDao();
    }

    /**
     * This method does nothing; lines reach the DAO only through insertRetornaLancamento.
     */
    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
    }
    private static final int CASAS_MAIOR = 4;
    /**
     * Like the invoice service's copy, this value is read once, when the class is initialized.
     */
    private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    public LancamentoEstoqueBean insertRetornaLancamento(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais, Double valorFrete) throws Exception
    {
        LancamentoEstoqueBean lanctoBean = null;
        // Only "P", in any case, moves stock from orders. Any other value flags the line as not
        // changing stock, inserts it and returns null.
        if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("P"))
        {
            PedidoMaterialBean beanPedMat = (PedidoMaterialBean) bean;
            beanPedMat.setEstoqueAlterado(true);

            // These values are set on the material before its VO is taken for the launch, and they
            // are read back for the last-purchase parameters. Both of those steps depend on these
            // two lines running first.
            beanPedMat.getMaterial().setCodigoUltimaCompraPed(beanPedMat.getPedido().getCodigo());
            beanPedMat.getMaterial().setCalculoRateioFreteUltimaCompra(valorFrete);

            FilialVO filial = new FilialVO();
            // The branch comes from the global default parsed as an integer, while the cell lookup
            // uses the filialPadrao argument.
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

            UsuarioVO usuario = new UsuarioVO();
            usuario.setCodigo(Variaveis.login);

            LancamentoEstoqueBean lanctoEstoque = new LancamentoEstoqueBean();

            lanctoEstoque.setCelulaEstoque(new CelulaEstoqueService().getCelulaPadraoVO(filialPadrao));
            lanctoEstoque.setDataConciliacao(new Date());
            lanctoEstoque.setDataHora(new Date());
            lanctoEstoque.setFilial(filial);
            lanctoEstoque.setMaterial((MaterialVO) beanPedMat.getMaterial().toVO());
            lanctoEstoque.setQuantidade(beanPedMat.getQuantidade());
            lanctoEstoque.setSituacao("O");
            lanctoEstoque.setTipo("E");
            lanctoEstoque.setTipoOrigem("D");
            lanctoEstoque.setUsuario(usuario);
            lanctoEstoque.setUsuarioConciliacao(usuario);
            lanctoEstoque.setValorUnitario(beanPedMat.getValorUnitario());

            // The total uses the same four-place steps as the invoice flow. For example, a unit
            // price of 10 and a quantity of 2.5 give 10.0000 × 2.5000 = 25.00000000, which is
            // rescaled to 25.0000.
            BigDecimal valorTotal = new BigDecimal(beanPedMat.getValorUnitario().toString()).setScale(CASAS_MAIOR, ROUND);

            valorTotal = valorTotal.multiply((BigDecimal.valueOf(beanPedMat.getQuantidade().doubleValue()).setScale(CASAS_MAIOR, ROUND)));

            valorTotal = valorTotal.setScale(CASAS_MAIOR, ROUND);

            lanctoEstoque.setValorTotal(valorTotal.doubleValue());

            // The launch is saved before the order link takes the launch's VO, so the link sees
            // the launch as it stands after this call.
            new LancamentoEstoqueService().gravaAutoCopiaSemCommit(lanctoEstoque, 0, filialPadrao, true, null);

            lanctoBean = lanctoEstoque;

            PedidoLanctoEstoqueBean pedidoLanctoBean = new PedidoLanctoEstoqueBean();

            pedidoLanctoBean.setFilial(filial);
            pedidoLanctoBean.setPedido((PedidoVO) beanPedMat.getPedido().toVO());
            pedidoLanctoBean.setLancamentoEstoque((LancamentoEstoqueVO) lanctoEstoque.toVO());

            new PedidoLanctoEstoqueService().insert(pedidoLanctoBean, null, filialPadrao, null);

            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("filial", filial.getCodigo().toString());
            params.put("codigoMaterial", lanctoEstoque.getMaterial().getCodigo().toString());
            params.put("dataHora", new Date());
            params.put("valoUnitario", beanPedMat.getValorUnitario());
            params.put("quantidade", lanctoEstoque.getQuantidade());
            // The order code and freight share come from the material fields set at the start, so
            // they match this call's order and valorFrete.
            params.put("codigoPedido", beanPedMat.getMaterial().getCodigoUltimaCompraPed());
            params.put("rateioFrete", beanPedMat.getMaterial().getCalculoRateioFreteUltimaCompra());

            new MaterialService().atualizarDadoUltimaCompra(params);
        }
        else
        {
            ((PedidoMaterialBean) bean).setEstoqueAlterado(false);
        }

        // The line is inserted in both branches, but only after the launch, the link and the
        // last-purchase update. A failure in any of those steps leaves the line unwritten.
        dao.insert(bean, filialPadrao);
        return lanctoBean;
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        ((PedidoMaterialDao) dao).update(bean,filialPadrao);
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        ((PedidoMaterialDao) dao).delete(bean,filialPadrao);
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception
    {
        return null;
    }

    public AbstractThreadBean get(String filial, String codigo, String codigoMaterial) throws Exception
    {
        // The where clause is assembled as text, with each value first passed through
        // literalNumerico. The first bean of the returned set is used, and null is returned when
        // nothing matches.
        Set lista = ((PedidoMaterialDao) dao).load(PedidoMaterialBean.class, " where fil_codigo = " + literalNumerico(filial) + " and ped_codigo = " + literalNumerico(codigo) + " and mat_codigo = " + literalNumerico(codigoMaterial));
        if (lista != null && !lista.isEmpty())
        {
            Iterator<PedidoMaterialBean> it = lista.iterator();

            return it.next();
        }

        return null;
    }

    /**
     * Trims the value and parses it as a BigDecimal, so " 0012 " becomes 12 and "1E3" becomes
     * 1000. Non-numeric text throws NumberFormatException, and null becomes the literal text null
     * in the clause.
     */
    private static String literalNumerico(String valor)
    {
        return valor == null ? "null" : new BigDecimal(valor.trim()).toPlainString();
    }
    
    public ArrayList<PedidoMaterialBean> getMateriaisPedido(String filial, String codigoPedido) throws Exception
    {
        return ((PedidoMaterialDao) dao).getMateriaisPedido(filial,codigoPedido);
   }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception
    {
        return null;
    }

    @Deprecated
    @Override
    public Set load() throws Exception
    {
        return null;
    }

    /**
     * This where text is passed through unchanged, without the numeric-literal conversion that get
     * applies.
     */
    @Override
    public Set load(String where) throws Exception
    {
        return ((PedidoMaterialDao) dao).load(PedidoMaterialBean.class, where);
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception
    {
        return null;
    }

    @Deprecated
    @Override
    public Set loadVO(String where) throws Exception
    {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
    {
        return null;
    }
}
