package evtevex.laboratorio.interfaceamento.interfaces.targa3000;

/**
 * One message for the equipment. The seven-argument constructor builds a data message with
 * handShake false. The one-argument constructor builds a handshake message with handShake true.
 */
class Mensagem
{
    String    mensagem;
    String    fil_codigo;
    String    int_codigo;
    String    req_codigo;
    String    rec_codigo;
    String    mco_codigo;
    String    pac_exames;
    /**
     * Both constructors assign this flag, so it is non-null on any instance.
     */
    Boolean handShake;

    public Mensagem(String mensagem, String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String mco_codigo, String pac_exames) {
        this.mensagem = mensagem;
        this.fil_codigo = fil_codigo;
        this.int_codigo = int_codigo;
        this.req_codigo = req_codigo;
        this.rec_codigo = rec_codigo;
        this.mco_codigo = mco_codigo;
        this.pac_exames = pac_exames;
        handShake = false;
    }
    
    /**
     * Handshake message: only the text is set, and every code field and pac_exames stays null.
     */
    public Mensagem(String mensagem) {
        this.mensagem = mensagem;
        handShake = true;
    }

    /**
     * Acessor do campo <i>mensagem</i>.
     *
     * @return campo <i>mensagem</i>.
     */
    public String getMensagem()
    {
        return mensagem;
    }

    /**
     * Altera o campo <i>mensagem</i>.
     *
     * @param mensagem novo valor para o campo <i>mensagem</i>.
     */
    public void setMensagem(final String mensagem)
    {
        this.mensagem = mensagem;
    }

    /**
     * Acessor do campo <i>fil_codigo</i>.
     *
     * @return campo <i>fil_codigo</i>.
     */
    public String getFil_codigo()
    {
        return fil_codigo;
    }

    /**
     * Altera o campo <i>fil_codigo</i>.
     *
     * @param fil_codigo novo valor para o campo <i>fil_codigo</i>.
     */
    public void setFil_codigo(final String fil_codigo)
    {
        this.fil_codigo = fil_codigo;
    }

    /**
     * Acessor do campo <i>int_codigo</i>.
     *
     * @return campo <i>int_codigo</i>.
     */
    public String getInt_codigo()
    {
        return int_codigo;
    }

    /**
     * Altera o campo <i>int_codigo</i>.
     *
     * @param int_codigo novo valor para o campo <i>int_codigo</i>.
     */
    public void setInt_codigo(final String int_codigo)
    {
        this.int_codigo = int_codigo;
    }

    /**
     * Acessor do campo <i>req_codigo</i>.
     *
     * @return campo <i>req_codigo</i>.
     */
    public String getReq_codigo()
    {
        return req_codigo;
    }

    /**
     * Altera o campo <i>req_codigo</i>.
     *
     * @param req_codigo novo valor para o campo <i>req_codigo</i>.
     */
    public void setReq_codigo(final String req_codigo)
    {
        this.req_codigo = req_codigo;
    }

    /**
     * Acessor do campo <i>rec_codigo</i>.
     *
     * @return campo <i>rec_codigo</i>.
     */
    public String getRec_codigo()
    {
        return rec_codigo;
    }

    /**
     * Altera o campo <i>rec_codigo</i>.
     *
     * @param rec_codigo novo valor para o campo <i>rec_codigo</i>.
     */
    public void setRec_codigo(final String rec_codigo)
    {
        this.rec_codigo = rec_codigo;
    }

    /**
     * Acessor do campo <i>mco_codigo</i>.
     *
     * @return campo <i>mco_codigo</i>.
     */
    public String getMco_codigo()
    {
        return mco_codigo;
    }

    /**
     * Altera o campo <i>mco_codigo</i>.
     *
     * @param mco_codigo novo valor para o campo <i>mco_codigo</i>.
     */
    public void setMco_codigo(final String mco_codigo)
    {
        this.mco_codigo = mco_codigo;
    }

    /**
     * Acessor do campo <i>pac_exames</i>.
     *
     * @return campo <i>pac_exames</i>.
     */
    public String getPac_exames()
    {
        return pac_exames;
    }

    /**
     * Altera o campo <i>pac_exames</i>.
     *
     * @param pac_exames novo valor para o campo <i>pac_exames</i>.
     */
    public void setPac_exames(final String pac_exames)
    {
        this.pac_exames = pac_exames;
    }
    
    /**
     * The flag has no setter, so its value from the constructor holds for the whole life of the
     * instance.
     */
    public Boolean isHandShake(){
        return handShake;
    }
}
