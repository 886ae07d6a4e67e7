package evtevex.laboratorio.util.parsers;

import java.util.Objects;

/**
 * Exame desmembrado de um exame do laboratório externo: código e material do exame filho, o XML
 * do seu relacionamento e o código dele no laboratório externo. Dois desmembramentos são iguais
 * quando têm o mesmo exame e material.
 */
public class CamposDesmembramento {

    private String codigo;

    private Integer material;

    private String xmlLabExterno;

    private String codigoLabExterno;

    private boolean padrao;

    private boolean bloqueado;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Integer getMaterial() {
        return material;
    }

    public void setMaterial(Integer material) {
        this.material = material;
    }

    public String getXmlLabExterno() {
        return xmlLabExterno;
    }

    public void setXmlLabExterno(String xmlLabExterno) {
        this.xmlLabExterno = xmlLabExterno;
    }

    public String getCodigoLabExterno() {
        return codigoLabExterno;
    }

    public void setCodigoLabExterno(String codigoLabExterno) {
        this.codigoLabExterno = codigoLabExterno;
    }

    public boolean isPadrao() {
        return padrao;
    }

    public void setPadrao(boolean padrao) {
        this.padrao = padrao;
    }

    public boolean isBloqueado() {
        return bloqueado;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CamposDesmembramento)) {
            return false;
        }
        CamposDesmembramento outro = (CamposDesmembramento) obj;
        return Objects.equals(codigo, outro.codigo) && Objects.equals(material, outro.material);
    }

    @Override
    public int hashCode() {
        return Objects.hash(codigo, material);
    }
}
