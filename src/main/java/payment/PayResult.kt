package payment

/**
 * What the pay screen hands back to its caller: whether the user paid, and the action code the
 * screen closed with (1: the coupon ticket was closed).
 */
class PayResult(val isSuccess: Boolean, val action: Int)
