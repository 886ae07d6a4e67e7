/*
 * Manages stock cells per branch over a CelulaEstoqueDao: reads keyed by branch and cell code,
 * search screens, and writes that reject any bean that is not a CelulaEstoqueBean.
 * gravaAutoCopiaSemCommit is the multi-branch write path. It builds the target branch list, picks
 * one shared cell code from the branch sequences on insert, and clears old default cells. It then
 * repeats insert, update or delete once per branch on the same bean.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.CelulaEstoque;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.dao.estoque.CelulaEstoqueDao;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Set;

public class CelulaEstoqueService extends AbstractThreadService {

    public CelulaEstoqueService() {
        dao = new CelulaEstoqueDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (bean instanceof CelulaEstoqueBean) {
            dao.delete(bean, filial);
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    /**
     * super.dao holds the CelulaEstoqueDao set in the constructor, which is what lets this cast
     * and the others in the class succeed.
     */
    public ArrayList<CelulaEstoqueBean> getTodasCelulasFilial(String filial) throws ThreadDaoException {
        return ((CelulaEstoqueDao) super.dao).getTodasCelulasFilial(filial);
    }

    public ArrayList<CelulaEstoqueVO> getTodasCelulasFilialVO(String filial) throws ThreadDaoException {
        return ((CelulaEstoqueDao) super.dao).getTodasCelulasFilialVO(filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    /**
     * Retorna a celula de acordo com o codigo de uma filial especifica
     *
     * @param filial
     * @param codigo
     */
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((CelulaEstoqueDao) dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return getVO(Variaveis.filialPadrao, codigo);
    }

    /**
     * Retorna a celula da filial em forma de VO, ou null se nao houver exatamente uma
     * @param filial
     * @param codigo
     */
    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        // Both codes are trimmed and parsed as int before being appended, so only numbers reach
        // the SQL. Text such as "A1" throws NumberFormatException, and a null code throws
        // NullPointerException. Example: filial " 2" and codigo "15" give " where fil_codigo = 2
        // and cel_codigo = 15".
        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(Integer.parseInt(filial.trim()));
        where.append("   and cel_codigo = ").append(Integer.parseInt(codigo.trim()));

        Set celulas = loadVO(where.toString());

        // A missing cell and more than one match both yield null rather than an arbitrary row.
        if (celulas == null || celulas.size() == 0 || celulas.size() > 1) {
            return null;
        } else {
            return (CelulaEstoqueVO) celulas.toArray()[0];
        }

    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        // codigo must be an Integer, or the cast throws ClassCastException; the value becomes the
        // cell code before insertion.
        if (bean instanceof CelulaEstoqueBean) {
            ((CelulaEstoqueBean) bean).setCodigo((Integer) codigo);
            dao.insert(bean, filial);
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    @Override
    public Set load() throws Exception {
        return load(" where fil_codigo = " + Variaveis.filialPadrao);
    }

    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(CelulaEstoqueBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(" where fil_codigo = " + Variaveis.filialPadrao);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(CelulaEstoqueVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // Searches every cell of the current branch, inactive ones included. mostrarCadastro adds
        // a link to the cell registration screen, and the query waits for the user because it is
        // not run on open.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(CelulaEstoque.getModuloAcesso(), "Cadastro de Células de estoque");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.adicionaCampo("padrao", "Padrão", 5, "", 3, 50);
        tela.adicionaCampo("inativa", "Inativa", 5, "", 3, 50);
        tela.adicionaCampo("baixarAutomatico", "Baixa Automática", 5, "", 3, 100);
        tela.setFiltroInicial("Descrição", 2);
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Same screen as pesquisaVO, but without the Inativa column and with cel_inativa = false added
     * to the filter, so only active cells are listed.
     */
    public AbstractThreadVO pesquisaCelulasAtivasVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(CelulaEstoque.getModuloAcesso(), "Cadastro de Células de estoque");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.adicionaCampo("padrao", "Padrão", 5, "", 3, 50);
        tela.adicionaCampo("baixarAutomatico", "Baixa Automática", 5, "", 3, 100);
        tela.setFiltroInicial("Descrição", 2);
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and cel_inativa = false ");
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }


    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (bean instanceof CelulaEstoqueBean) {
            dao.update(bean, filial);
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    @Override
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int tipo, String filialPadrao, String filiais) throws Exception {
        // filiais is read through StringUtil.getValor under the key filiais and split on commas; a
        // null filiais gives an empty array.
        String[] codigos = (filiais != null) ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0];

        // Splitting an empty value yields one empty string, which is why a single blank entry
        // counts as no branches. Example: value "2,3" with filialPadrao "1" becomes {"2","3","1"}
        // when localizaFilialCopia returns a negative result, and an empty value becomes {"1"}.
        if (codigos == null || codigos.length == 0 || (codigos.length == 1 && codigos[0].isEmpty())) {
            //Como nao esta setando o campo filiais, entao apenas poe dentro do vetor a filial padrao
            codigos = new String[]{filialPadrao};
        } else {
            //Verifica se no vetor de filiais encontra a filialPadrao e caso não encontre ele concatena ao vetor original
            if (localizaFilialCopia(codigos, filialPadrao) < 0) {
                codigos = ArraysUtil.concatenar(codigos, new String[]{filialPadrao});
            }
        }

        // getDeclaredFields covers only the bean's own class, so a FilialVO field inherited from a
        // superclass is not found; the first FilialVO field seen is made accessible and read.
        Field[] fields = bean.getClass().getDeclaredFields();

        FilialVO filialVO = null;
        Field fieldFilial = null;

        for (Field f : fields) {
            if (f.getType() == FilialVO.class) {
                fieldFilial = f;
                fieldFilial.setAccessible(true);
                filialVO = (FilialVO) fieldFilial.get(bean);
                break;
            }
        }

        // The copy loop needs a FilialVO instance to rewrite for each branch, so a missing field
        // or a null value aborts before any write.
        if (filialVO == null) {
            throw new Exception("Classe " + bean.getClass() + " não possui campo filial definido!");
        }
        if (!bean.getClass().isAnnotationPresent(DataBaseTable.class)) {
            throw new ThreadDaoException("Tabela não definida para a classe: " + bean.getClass());
        } else {
            //Localiza qual o ultimo codigo ultilizado para a tabela
            int maior = 1;
            String tabela = "";

            //tipo: 0 = insert, 1 = update, 2 = delete
            if (tipo == 0) {
                // Each branch's sequence is read as table_branch_sequence, and the highest value,
                // never below 1, becomes the code for every copy. Example: table "tab" with
                // branches {"2","1"} whose sequences return 4 and 7 gives maior 7. For update and
                // delete, maior stays 1.
                tabela = bean.getClass().getAnnotation(DataBaseTable.class).value();
                //Percorre todas as filiais e procura o maior valor em sua sequence
                for (String s : codigos) {
                    int valor = dao.ultimoValorSequence(tabela + "_" + s + "_sequence");
                    if (valor > maior) {
                        maior = valor;
                    }
                }
            }
            //Se for update ou insert deve-se verificar se a celula eh padrao.
            if ((tipo == 0) || (tipo == 1)) {
                CelulaEstoqueBean b = (CelulaEstoqueBean) bean;
                // The default branch's previous default cell is cleared when another one exists.
                // The other target branches have their default cell cleared as well. The check
                // uses Variaveis.filialPadrao, but the removal uses the filialPadrao parameter.
                if (b.getPadrao()) {
                    //Se existir outra célula padrão, a mesma deve ser removida
                    if (verificaOutraCelulaPadrao(b)) {
                        //Deve remover a CelulaPadrão
                        removeCelulaPadrao(filialPadrao);
                    }
                    // This clearing runs before the write loop, so the bean's own default flag is
                    // saved after the old defaults are reset and is not undone by them.
                    for (String codigoFilial : codigos) {
                        if (!codigoFilial.equals(filialPadrao)) {
                            removeCelulaPadrao(codigoFilial);
                        }
                    }
                }
            }

            // The same bean and FilialVO object are reused on every pass. Each pass overwrites the
            // branch code, blanks the description and stores the object back before calling this
            // class's insert, update or delete for that branch. A tipo other than 0, 1 or 2 writes
            // nothing.
            for (String filial : codigos) {
                filialVO.setCodigo(Integer.parseInt(filial));
                filialVO.setDescricao("");

                if (fieldFilial != null) {
                    fieldFilial.set(bean, filialVO);
                }
                if (tipo == 0) {
                    insert(bean, maior, filial, filiais);
                } else if (tipo == 1) {
                    update(bean, maior, filial, filiais);
                } else if (tipo == 2) {
                    delete(bean, maior, filial, filiais);
                }
            }
        }
    }

    /**
     * A null bean reports no other default cell. Otherwise the DAO is asked about the shared
     * default branch and the bean's code, not about the branch being written.
     */
    public boolean verificaOutraCelulaPadrao(CelulaEstoqueBean bean2) throws ThreadDaoException {
        //Ao editar uma celula para virar padrao (seja por insert ou update), a mesma encaminha-se até este método para verificar se a mesma não é a unica célula padrão
        if (bean2 == null) {
            return false;
        }
        return ((CelulaEstoqueDao) super.dao).haCelulaPadrao(Variaveis.filialPadrao, bean2.getCodigo());
    }

    /**
     * Retorna uma celula padrão caso exista alguma
     */
    public CelulaEstoqueBean getCelulaPadrao(String filial) throws ThreadDaoException {
        return ((CelulaEstoqueDao) super.dao).getCelulaPadrao(filial);
    }

    public CelulaEstoqueVO getCelulaPadraoVO(String filial) throws ThreadDaoException {
        return (CelulaEstoqueVO) ((CelulaEstoqueDao) super.dao).getCelulaPadraoVO(filial);
    }

    /**
     * When the local parameter celulaEstoque is blank, the branch's default cell is returned.
     * Otherwise that parameter is used as the cell code looked up in the given branch through a
     * new service instance.
     */
    public CelulaEstoqueBean getCelulaPadraoEstacao(String filial) throws Exception {
        if (Funcoes.textoVazio(ParametrosLocais.getParametro("celulaEstoque"))) {
            return getCelulaPadrao(filial);
        } else {
            return (CelulaEstoqueBean) new CelulaEstoqueService().get(filial, ParametrosLocais.getParametro("celulaEstoque"));
        }
    }

    /**
     * A branch without a default cell is left as is; otherwise that cell's padrao flag is set to
     * false and the cell is updated in the same branch.
     */
    private void removeCelulaPadrao(String filial) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
        CelulaEstoqueBean bean = ((CelulaEstoqueDao) super.dao).getCelulaPadrao(filial);
        if (bean != null) {
            bean.setPadrao(false);
            dao.update(bean, filial);
        }
    }
}
