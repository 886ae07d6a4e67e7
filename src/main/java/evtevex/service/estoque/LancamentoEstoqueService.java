/*
 * Saves stock entries and exits through LancamentoEstoqueDao and chains the work that follows each
 * save. gravaAutoCopiaSemCommit chooses the code and the branch, then calls insert or update.
 * insert writes the entry and links the material's lots, then saves the material. It then creates
 * a matching exit for a confirmed entry into a cell flagged for automatic write-off, and for exits
 * compares the balance with the material's reorder point. When that point is reached, getMensagem
 * builds the text that gravarMensagem and enviarMensagemResponsavel store as user messages. update
 * passes an entry's cancellation on to its linked automatic exit.
 */
package evtevex.service.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.dao.estoque.LancamentoEstoqueDao;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.material.MaterialUsuarioVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.auxiliares.UsuarioMensagemService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LancamentoEstoqueService extends AbstractThreadService {
    public LancamentoEstoqueService() {
        // The inherited dao field is set only here, and every method below casts it to
        // LancamentoEstoqueDao.
        this.dao = new LancamentoEstoqueDao();
    }

    /**
     * Deprecated stub that does nothing; callers must use the overload that takes
     * verificaPontoReposicao and material.
     */
    @Override
    @Deprecated
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, final int tipo, final String filialPadrao, final String filiais) throws Exception {
    }

    /**
     * Saves the bean once per branch: tipo 0 inserts and tipo 1 updates, while any other tipo only
     * rewrites the branch field. verificaPontoReposicao and material are passed on to insert
     * unchanged.
     */
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, final int tipo, final String filialPadrao, final boolean verificaPontoReposicao,
            MaterialBean material) throws Exception {
        // valor starts at 1 and becomes the code of every inserted copy; on update it is passed
        // along, but update does not read it.
        int v, valor = 1;
        String filial[] = new String[0];
        String tabela = "";
        FilialVO filialVO = null;
        Field fi = null;
        // The branch array is created empty just above, so this branch always applies and the
        // loops below run once, for filialPadrao.
        if ((filial == null) || (filial.length == 0)) {
            filial = new String[] { filialPadrao };
        } else {
            if (localizaFilialCopia(filial, filialPadrao) < 0) {
                filial = ArraysUtil.concatenar(filial, new String[] { filialPadrao });
            }
        }
        // Only fields declared on the bean's own class are searched, not inherited ones, and the
        // first FilialVO field found is the one rewritten for each branch.
        Field[] fis = bean.getClass().getDeclaredFields();
        for (Field f : fis) {
            if (f.getType() == FilialVO.class) {
                fi = f;
                fi.setAccessible(true);
                // The same FilialVO object is reused: the loop below overwrites its code and
                // description, so the caller's bean ends up pointing at the last branch processed.
                filialVO = (FilialVO)fi.get(bean);
                break;
            }
        }
        if (filialVO == null) {
            throw new Exception("Classe " + bean.getClass() + " não possui campo filial definido!");
        }
        // The annotation is required for both tipos, although only the insert path reads the table
        // name from it.
        DataBaseTable dataBaseTable = bean.getClass().getAnnotation(DataBaseTable.class);
        if (dataBaseTable == null) {
            throw new ThreadDaoException("Tabela não definida para a classe: " + bean.getClass());
        }
        // 0 = inclusão, 1 = alteração
        if (tipo == 0) {
            tabela = bean.getClass().getAnnotation(DataBaseTable.class).value();
            // The code is the highest last value among the sequences named
            // "<table>_<branch>_sequence", with 1 as the floor. For example, last values of 57 and
            // 60 give 60, and a last value of 0 leaves 1.
            for (String s : filial) {
                v = dao.ultimoValorSequence(tabela + "_" + s + "_sequence");
                if (v > valor) {
                    valor = v;
                }
            }
        }
        for (String s : filial) {
            // filialPadrao must be numeric text, or parseInt throws NumberFormatException before
            // that branch is saved; the description is cleared because only the code is known
            // here.
            filialVO.setCodigo(Integer.parseInt(s));
            filialVO.setDescricao("");
            if (fi == null)
                throw new Exception("Campo filial nulo.");
            fi.set(bean, filialVO);
            if (tipo == 0) {
                insert(bean, valor, s, verificaPontoReposicao, material);
            } else if (tipo == 1) {
                update(bean, valor, s);
            }
        }
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, final String filialPadrao, final String filiais) throws Exception {
    }

    /**
     * Looks the entry up in the default branch taken from Variaveis.filialPadrao.
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return ((LancamentoEstoqueDao) dao).getBean(Variaveis.filialPadrao, codigo);
    }

    public LancamentoEstoqueBean get(final String filial, String codigo) throws Exception {
        return ((LancamentoEstoqueDao) dao).getBean(filial, codigo);
    }

    /**
     * Same lookup as get(String): it returns the bean from getBean, not the VO from getVO.
     */
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return ((LancamentoEstoqueDao) dao).getBean(Variaveis.filialPadrao, codigo);
    }

    public LancamentoEstoqueVO getVO(final String filial, String codigo) throws Exception {
        return (LancamentoEstoqueVO) ((LancamentoEstoqueDao) dao).getVO(filial, codigo);
    }

    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object codigo, final String filialPadrao, final String filiais) throws Exception {
    }

    /**
     * The entry is written first so that lot links and the automatic exit can refer to its code.
     * tipo and situacao must be non-null, since equalsIgnoreCase is called on them.
     */
    public void insert(AbstractThreadBean bean, Object codigo, final String filialPadrao, boolean verificaPontoReposicao,
            MaterialBean material) throws Exception {
        int j;
        LancamentoEstoqueBean lanctoBean = (LancamentoEstoqueBean) bean;
        // codigo must be an Integer; any other type fails this cast before anything is written.
        lanctoBean.setCodigo((Integer) codigo);
        ((LancamentoEstoqueDao) dao).insert(lanctoBean, filialPadrao);
        if (material != null) {
            MaterialService serviceMaterial = new MaterialService();
            final ArrayList<MaterialLoteBean> lotes = material.getLotes();
            if (lotes != null) {
                for (j = 0; j < lotes.size(); j++) {
                    final MaterialLoteBean lote = lotes.get(j);
                    // Lots flagged as removed get no link at all.
                    if (lote.getRemovido())
                        continue;
                    // Lots flagged for insertion, and every lot of an exit ("S"), go through the
                    // "Alterado" link routine. A lot flagged only for change uses
                    // gerarMaterialLoteLancEstoque, and a lot with neither flag gets no link.
                    if (lote.getInserir() || lanctoBean.getTipo().equalsIgnoreCase("S")) {
                        serviceMaterial.gerarMaterialLoteLancEstoqueAlterado(lanctoBean.getFilial(), (LancamentoEstoqueVO) lanctoBean.toVO(), lote);
                        continue;
                    }
                    if (lote.getAlterar()) {
                        serviceMaterial.gerarMaterialLoteLancEstoque(lanctoBean.getFilial(), (LancamentoEstoqueVO) lanctoBean.toVO(), lote);
                    }

                }
            }
            // The material is saved as an update even when it has no lots.
            serviceMaterial.gravaAutoCopiaSemCommit(material, UPDATE, Variaveis.filialPadrao, null);
        }

        // Only a confirmed ("O") entry ("E") into a cell whose baixarAutomatico is true gets a
        // matching exit; a null flag counts as false.
        if (lanctoBean.getTipo().equalsIgnoreCase("E") &&
                lanctoBean.getSituacao().equalsIgnoreCase("O") &&
                lanctoBean.getCelulaEstoque() != null &&
                lanctoBean.getCelulaEstoque().getBaixarAutomatico() != null &&
                lanctoBean.getCelulaEstoque().getBaixarAutomatico()) {
            geraBaixaAutomatica(filialPadrao, lanctoBean);
        }

        // Only exits are checked against the reorder point. The balance is read as of the
        // conciliation date, or as of the entry time when there is no conciliation date.
        if (verificaPontoReposicao) {
            if (lanctoBean.getTipo().equalsIgnoreCase("S")) {
                Date dataAux = lanctoBean.getDataConciliacao() == null ? lanctoBean.getDataHora() : lanctoBean.getDataConciliacao();
                SaldoEstoqueBean saldoEstoqueBean = (SaldoEstoqueBean) new SaldoEstoqueService().getSaldoEstoqueMaterial(
                        String.valueOf(lanctoBean.getFilial().getCodigo()),
                        String.valueOf(lanctoBean.getMaterial().getCodigo()),
                        dataAux);
                // When no balance record exists, there is no check and no message.
                if (saldoEstoqueBean != null) {
                    verificaPontoReposicaoAtingido(lanctoBean.getMaterial(), saldoEstoqueBean.getSaldo());
                }
            }
        }

    }

    /**
     * Builds an exit ("S", situation "O", origin "A") that copies the entry's branch, cell,
     * material, quantity, dates and users. It then consumes the lots linked to the entry and
     * stores a link to the exit on the entry.
     */
    private void geraBaixaAutomatica(String filialPadrao, LancamentoEstoqueBean lancto) throws Exception {
        LancamentoEstoqueBean lanctoBaixa = new LancamentoEstoqueBean();
        lanctoBaixa.setFilial(lancto.getFilial());
        lanctoBaixa.setCelulaEstoque(lancto.getCelulaEstoque());
        lanctoBaixa.setDataConciliacao(lancto.getDataConciliacao());
        lanctoBaixa.setDataHora(lancto.getDataHora());
        lanctoBaixa.setMaterial(lancto.getMaterial());
        lanctoBaixa.setQuantidade(lancto.getQuantidade());
        lanctoBaixa.setSituacao("O");
        lanctoBaixa.setTipo("S");
        lanctoBaixa.setTipoOrigem("A");
        lanctoBaixa.setUsuario(lancto.getUsuario());
        lanctoBaixa.setUsuarioConciliacao(lancto.getUsuarioConciliacao());

        // The exit is saved with material null and no reorder check, so insert writes no lots for
        // it. Because its tipo is "S", it cannot trigger another automatic write-off.
        gravaAutoCopiaSemCommit(lanctoBaixa, 0, filialPadrao, false, null);

        // The entry's lot links are found by its branch and code, so the entry must already be
        // saved with lce_codigo set.
        HashMap<String, Object> chaves = new HashMap<>();
        chaves.put("fil_codigo", lancto.getFilial().getCodigo());
        chaves.put("lce_codigo", lancto.getCodigo());
        Set<MaterialLoteLanctoEstoqueBean> listaLoteLancto = new MaterialLoteLanctoEstoqueService().getBeans(chaves);

        if (listaLoteLancto != null) {
            for (MaterialLoteLanctoEstoqueBean loteLancto : listaLoteLancto) {
                HashMap<String, Object> chavesLote = new HashMap<>();
                // Each linked lot is reloaded by its own branch and lot code.
                chavesLote.put("fil_codigo", loteLancto.getMaterialLote().getFilial().getCodigo());
                chavesLote.put("mll_codigo", loteLancto.getMaterialLote().getCodigo());
                ArrayList<MaterialLoteBean> listaLotes = new MaterialLoteService().getBeans(chavesLote);

                if (listaLotes != null) {
                    for (MaterialLoteBean matLote : listaLotes) {
                        // The whole lot quantity is marked consumed and the original consumed
                        // amount is reset to 0. For example, a lot of 12 units ends with 12
                        // consumed; it is then linked to the exit and saved as an update.
                        matLote.setQuantidadeConsumida(matLote.getQuantidade());
                        matLote.setQuantidadeConsumidaOriginal(0D);
                        // lanctoBaixa.toVO carries the code that insert assigned during the save
                        // above.
                        new MaterialService().gerarMaterialLoteLancEstoqueAlterado(lanctoBaixa.getFilial(), (LancamentoEstoqueVO) lanctoBaixa.toVO(), matLote);
                        new MaterialLoteService().gravaAutoCopiaSemCommit(matLote, UPDATE, filialPadrao, null);
                    }
                }
            }
        }

        // The entry is saved a second time only to store this link; update later reads the link to
        // find the exit.
        lancto.setLancamentoBaixaAutomatica((LancamentoEstoqueVO) lanctoBaixa.toVO());
        dao.update(lancto, filialPadrao);
    }

    /**
     * Compares the current balance with the material's reorder point and writes messages from the
     * branch's stock manager when the point is reached. It returns silently when either argument
     * is null, or when the material is not found or has no reorder point.
     */
    private void verificaPontoReposicaoAtingido(MaterialVO material, Double estoqueAtual) throws Exception {
        if ((material == null) || (estoqueAtual == null)) return;
        MaterialBean matBean = (MaterialBean) new MaterialService().getTodos(material.getFilial().getCodigo().toString(),
                material.getCodigo().toString(), null, null);
        if ((matBean == null) || (matBean.getPontoReposicao() == null)) {
            return;
        }
        // A manager is required as soon as the material has a reorder point, even when the balance
        // is still above it, so a missing manager makes the whole transaction fail.
        String codigoResponsavel = new FilialService().getCodigoResponsavelEstoque(matBean.getFilial().getCodigo().toString());
        if (Funcoes.textoVazio(codigoResponsavel)) {
            throw new Exception("Para realizar a transação é necessário cadastrar o responsável de estoque da filial");
        }
        // Verifica se o estoque atual é menor ou igual ao ponto de reposição definido
        if (estoqueAtual <= matBean.getPontoReposicao()) {
            // Equality counts as reached: a balance of 5 with a point of 5 sends messages, while
            // 5.01 does not.
            MaterialService serviceMaterial = new MaterialService();
            List<MaterialUsuarioVO> listaMaterial = serviceMaterial.buscaUsuarioMaterial(matBean.getFilial().getCodigo().toString(),
                    matBean.getCodigo().toString());
            for (MaterialUsuarioVO materialUsuarioVO : listaMaterial) {
                // The manager is skipped here, using a case-insensitive match, because
                // enviarMensagemResponsavel writes to the manager once after the loop.
                if (!materialUsuarioVO.getCodigoUsuario().equalsIgnoreCase(codigoResponsavel)) {
                    gravarMensagem(materialUsuarioVO, matBean, estoqueAtual, codigoResponsavel);
                }
            }
            enviarMensagemResponsavel(matBean, codigoResponsavel, estoqueAtual);
        }
    }

    /**
     * The branch manager is the sender. A message is stored only when the material has automatic
     * reorder on and this user's link type is "R"; other users get nothing.
     */
    private void gravarMensagem(MaterialUsuarioVO materialUsuarioVO, MaterialBean matBean,
            Double estoqueAtual, String codigoResponsavel) throws Exception {
        UsuarioVO remetente = new UsuarioVO();
        remetente.setFilial(matBean.getFilial());
        remetente.setCodigo(codigoResponsavel);

        UsuarioMensagemBean mensagem = getMensagem(matBean, estoqueAtual, remetente);
        if (materialUsuarioVO == null) {
            return;
        }
        if (matBean.getReposicaoAutomatica() != null &&
                matBean.getReposicaoAutomatica() &&
                materialUsuarioVO.getTipoMaterialUsuario().equals("R")) {
            UsuarioVO usuarioDestino = new UsuarioVO();
            usuarioDestino.setFilial(matBean.getFilial());
            usuarioDestino.setCodigo(materialUsuarioVO.getCodigoUsuario());
            mensagem.setDestino(usuarioDestino);
            if (!validaOrigemEDestino(mensagem)) {
                return;
            }
            new UsuarioMensagemService().insert(mensagem, null, null, null);
        }
    }

    /**
     * The manager is both the sender and the recipient of this message.
     */
    private void enviarMensagemResponsavel(MaterialBean matBean, String codigoResponsavel, Double estoqueAtual) throws Exception {
        // Responsável pela filial
        UsuarioVO usuarioMsg = new UsuarioVO();
        usuarioMsg.setFilial(matBean.getFilial());
        usuarioMsg.setCodigo(codigoResponsavel);

        UsuarioMensagemBean mensagem = getMensagem(matBean, estoqueAtual, usuarioMsg);
        mensagem.setDestino(usuarioMsg);
        if (!validaOrigemEDestino(mensagem)) {
            return;
        }
        new UsuarioMensagemService().insert(mensagem, null, null, null);

    }

    /**
     * Returns true when either the recipient or the sender has a non-empty code, so a message with
     * a sender but a blank recipient still passes.
     */
    private boolean validaOrigemEDestino(UsuarioMensagemBean mensagem) {
        return (mensagem.getDestino() != null && !Funcoes.textoVazio(mensagem.getDestino().getCodigo())) ||
                (mensagem.getOrigem() != null && !Funcoes.textoVazio(mensagem.getOrigem().getCodigo()));
    }

    /**
     * Builds an unsaved message with no read confirmation, not yet announced, stamped with the
     * current time and with the sender set; the caller sets the recipient.
     */
    private UsuarioMensagemBean getMensagem(MaterialBean matBean, Double estoqueAtual, UsuarioVO remetente) throws SQLException, ThreadDaoException {
        UsuarioMensagemBean mensagem = new UsuarioMensagemBean();
        mensagem.setConfirmarLeitura(false);
        mensagem.setAvisada(false);
        mensagem.setDataHora(new Date());

        mensagem.setOrigem(remetente);

        // Conteúdo da mensagem
        String msg = "Ponto de reposição atingido - " + matBean.getDescricao();
        // The subject is capped at 100 characters. The prefix is 30 characters long, so any
        // description over 70 is cut; for example, a 90-character description gives 120
        // characters, which are trimmed to 100.
        mensagem.setAssunto(msg.length() > 100 ? msg.substring(0, 100) : msg);

        StringBuilder buf = new StringBuilder();
        buf.append("O material \"").append(matBean.getDescricao()).append("\" (cód.: ").append(matBean.getCodigo()).append(") ");
        // The time in the text is the current time, not the entry's time.
        buf.append("atingiu o ponto de reposição em ").append(Funcoes.formataData("dd/MM/yyyy 'às' HH:mm", new Date())).append("h.\n");
        // The unit code follows the number with no space and is omitted when the material has no
        // unit.
        buf.append("A quantidade total atual em estoque é ")
                .append(Funcoes.formataDecimal(estoqueAtual.doubleValue()))
                .append(matBean.getUnidadeMedida() == null ? "" : matBean.getUnidadeMedida().getCodigo())
                .append(".").append("\n");
        buf.append("O ponto de reposição está definido em ")
                .append(Funcoes.formataDecimal(matBean.getPontoReposicao().doubleValue()))
                .append(matBean.getUnidadeMedida() == null ? "" : matBean.getUnidadeMedida().getCodigo())
                .append(".");

        // Cell balances are listed one per line, with no newline after the last. A null list adds
        // no section, while an empty list adds only the heading.
        ArrayList<SaldoEstoqueCelulaBean> saldosCelula = new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterial(
                matBean.getFilial().getCodigo().toString(),
                matBean.getCodigo().toString());
        if (saldosCelula != null) {
            buf.append("\n\n");
            buf.append("Detalhamento do estoque atual por célula:\n");
            for (int i = 0; i < saldosCelula.size(); i++) {
                SaldoEstoqueCelulaBean aux = saldosCelula.get(i);
                buf.append("\"").append(aux.getCelula().getDescricao()).append("\" - ")
                        .append(Funcoes.formataDecimal(aux.getSaldo().doubleValue()))
                        .append(aux.getMaterial().getUnidadeMedida() == null ? "" : aux.getMaterial().getUnidadeMedida().getCodigo());
                if (i < saldosCelula.size() - 1) {
                    buf.append("\n");
                }
            }
        }
        mensagem.setMensagem(buf.toString());
        return mensagem;
    }

    /**
     * Deprecated stubs like this one return null, not an empty set.
     */
    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    /**
     * Uses the static generic loader keyed on LancamentoEstoqueBean rather than the instance dao.
     */
    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(LancamentoEstoqueBean.class, where);
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, final AbstractThreadVO bean, final String titulo, final boolean mostrarCadastro) {
        return null;
    }

    private String getSituacaoLancamento(String filial, String codigoLancamentoEstoque) throws SQLException {
        return ((LancamentoEstoqueDao) dao).getSituacaoLancamento(filial, codigoLancamentoEstoque);
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object codigo, final String filialPadrao, String filiais) {

    }

    /**
     * codigo is not read; the entry keeps the code it already holds.
     */
    public void update(AbstractThreadBean bean, Object codigo, final String filialPadrao) throws Exception {
        LancamentoEstoqueBean lanctoBean = (LancamentoEstoqueBean) bean;

        if (lanctoBean.getTipo().equalsIgnoreCase("E") &&
                lanctoBean.getSituacao().equalsIgnoreCase("O") &&
                lanctoBean.getCelulaEstoque() != null &&
                lanctoBean.getCelulaEstoque().getBaixarAutomatico() != null &&
                lanctoBean.getCelulaEstoque().getBaixarAutomatico()) {
            // An update of an uncancelled qualifying entry generates a write-off when none is
            // linked yet. The update must come first because geraBaixaAutomatica saves the entry
            // again with the link.
            if (lanctoBean.getDataHoraCancelamento() == null) {
                ((LancamentoEstoqueDao) dao).update(bean, filialPadrao);
                if (lanctoBean.getLancamentoBaixaAutomatica() == null) {
                    geraBaixaAutomatica(filialPadrao, lanctoBean);
                }
            } else {
                // A cancelled entry passes its cancellation date and user to its linked automatic
                // exit before the entry itself is saved. The exit is skipped when there is no link
                // or it is not found.
                if (lanctoBean.getLancamentoBaixaAutomatica() != null) {
                    // The exit is loaded by its own branch and code, taken from the link.
                    LancamentoEstoqueBean lanctoAuto = this.get(
                            lanctoBean.getLancamentoBaixaAutomatica().getFilial().getCodigo().toString(),
                            lanctoBean.getLancamentoBaixaAutomatica().getCodigo().toString());
                    if (lanctoAuto != null) {
                        lanctoAuto.setDataHoraCancelamento(lanctoBean.getDataHoraCancelamento());
                        lanctoAuto.setUsuarioCancelamento(lanctoBean.getUsuarioCancelamento());

                        ((LancamentoEstoqueDao) dao).update(lanctoAuto, filialPadrao);
                    }
                }

                ((LancamentoEstoqueDao) dao).update(bean, filialPadrao);
            }
        } else {
            ((LancamentoEstoqueDao) dao).update(bean, filialPadrao);
        }
    }

    /**
     * @param codigoFilial  código da filial do material.
     * @param codigoMaterial código do material.
     * @param limite         quantidade máxima de registros retornados.
     * @return uma lista com os lançamentos de estoque do material.
     * @throws ThreadDaoException
     */
    public ArrayList<LancamentoEstoqueBean> getLancamentosMaterial(String codigoFilial, String codigoMaterial, Integer limite)
            throws ThreadDaoException {
        return ((LancamentoEstoqueDao) dao).getLancamentosMaterial(codigoFilial, codigoMaterial, limite);
    }

    /**
     * Returns the stored VO under the given entry's branch and code, using the same keys as the
     * lot-link lookup.
     */
    public LancamentoEstoqueVO getLancamentoOrigem(LancamentoEstoqueVO lancto) throws ThreadDaoException {
        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", lancto.getFilial().getCodigo());
        chaves.put("lce_codigo", lancto.getCodigo());
        return (LancamentoEstoqueVO) ((LancamentoEstoqueDao) dao).getVO(chaves);
    }
}
