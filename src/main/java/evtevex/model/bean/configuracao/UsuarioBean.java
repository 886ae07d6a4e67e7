/*
 * Maps a usuario row keyed by branch and a string user code, with the branch held as a FilialVO.
 * Every setter stores its value and records the field name in the inherited changed-field set.
 * toVO copies every mapped field, the branch object included, into a UsuarioVO.
 */
package evtevex.model.bean.configuracao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

/**
 * Usuario do sistema (tabela usuario), chave filial e codigo.
 */
@DataBaseTable("usuario")
public class UsuarioBean extends AbstractThreadBean {

    @DataBasePrimaryKey()
    @DataBaseForeignKey()
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull()
    private FilialVO filial;

    /**
     * This is the only primary key without a foreign key, so getFieldPrimaryKey yields usr_codigo
     * and getValorPrimaryKey yields this string. isChavesPrimariasNaoPreenchidas tests this field
     * only for null.
     */
    @DataBasePrimaryKey()
    @DataBaseField("usr_codigo")
    @DataBaseMostImportantKey()
    @DataBaseFieldNotNull()
    private String codigo;

    @DataBaseField("usr_nome")
    private String nome;

    @DataBaseField("usr_assinatura")
    private String assinatura;

    /**
     * Stored and returned exactly as given. Nothing in this class transforms the value.
     */
    @DataBaseField("usr_senha")
    private String senha;

    @DataBaseField("usr_codcoletor")
    private String codColetor;

    @DataBaseField("usr_textoassinaturadigital")
    private String textoAssinaturaDigital;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
        this.addCampoAlterado("nome");
    }

    public String getAssinatura() {
        return assinatura;
    }

    public void setAssinatura(String assinatura) {
        this.assinatura = assinatura;
        this.addCampoAlterado("assinatura");
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
        this.addCampoAlterado("senha");
    }

    public String getCodColetor() {
        return codColetor;
    }

    public void setCodColetor(String codColetor) {
        this.codColetor = codColetor;
        this.addCampoAlterado("codColetor");
    }

    public String getTextoAssinaturaDigital() {
        return textoAssinaturaDigital;
    }

    public void setTextoAssinaturaDigital(String textoAssinaturaDigital) {
        this.textoAssinaturaDigital = textoAssinaturaDigital;
        this.addCampoAlterado("textoAssinaturaDigital");
    }

    @Override
    public AbstractThreadBean toVO() {
        UsuarioVO vo = new UsuarioVO();
        vo.setFilial(filial);
        vo.setCodigo(codigo);
        vo.setNome(nome);
        vo.setAssinatura(assinatura);
        // The password is copied to the VO along with the other columns, so the VO carries the
        // same value as the bean.
        vo.setSenha(senha);
        vo.setCodColetor(codColetor);
        vo.setTextoAssinaturaDigital(textoAssinaturaDigital);
        return vo;
    }

}
